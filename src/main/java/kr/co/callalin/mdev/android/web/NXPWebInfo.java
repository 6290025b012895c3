/*
 * Holds the settings for opening a web page: the address, title, post body, headers, full-screen
 * and event flags, and a list of scheme actions. Each scheme action pairs a scheme string with a
 * listener. Values are set through the setters, the full constructor or the Builder, and are read
 * back through the getters. No value is checked.
 */
package kr.co.callalin.mdev.android.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NXPWebInfo {
	private String url;
	private boolean fullScreen;
	private String title;
	private String postData;
	private Map<String, String> headers;
	private boolean eventWeb;
	private List<NXPSchemeAction> schemeActions;

	public NXPWebInfo(String url) {
		this.url = url;
	}

	/**
	 * The scheme action list is stored as given, not copied, so later addSchemeAction calls append
	 * to the caller's list.
	 */
	public NXPWebInfo(String url, boolean fullScreen, String title, String postData, boolean eventWeb, Map<String, String> headers, List<NXPSchemeAction> schemeActions) {
		this(url);
		setFullScreen(fullScreen);
		setTitle(title);
		setPostData(postData);
		setEventWeb(eventWeb);
		setHeaders(headers);
		this.schemeActions= schemeActions;
	}

	/**
	 * Creates the list on first use; schemes are appended in call order and duplicates are kept.
	 */
	public void addSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
		if (schemeActions == null) {
			schemeActions = new ArrayList<NXPWebInfo.NXPSchemeAction>();
		}
		schemeActions.add(new NXPSchemeAction(scheme, schemeActionListener));
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getPostData() {
		return postData;
	}

	public List<NXPSchemeAction> getSchemeActions() {
		return schemeActions;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEventWeb() {
		return eventWeb;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setEventWeb(boolean eventWeb) {
		this.eventWeb = eventWeb;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Unlike the other setters, returns this so calls can be chained.
	 */
	public NXPWebInfo setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public String toString() {
		return "url:" + url +
				" fullScreen:" + fullScreen +
				" title:" + title +
				" eventWeb:" + eventWeb +
				" postData:" + postData +
				" headers:" + headers +
				" schemeActions:" + schemeActions;
	}

	/**
	 * Inner, non-static class tied to an NXPWebInfo; the scheme is fixed at construction while the
	 * listener can be replaced.
	 */
	public class NXPSchemeAction {
		private String scheme;
		private NXPWebSchemeActionListener schemeActionListener;

		public NXPSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
			super();
			this.scheme = scheme;
			this.schemeActionListener = schemeActionListener;
		}

		public String getScheme() {
			return scheme;
		}

		public NXPWebSchemeActionListener getSchemeActionListener() {
			return schemeActionListener;
		}

		public void setSchemeActionListener(NXPWebSchemeActionListener schemeActionListener) {
			this.schemeActionListener = schemeActionListener;
		}

	}

	/**
	 * Every setter writes straight into one instance created in the constructor, and build returns
	 * that same instance each time, so a builder used after build keeps changing the object
	 * already returned.
	 */
	public static class Builder {
		private NXPWebInfo instance;

		public Builder(String url) {
			instance = new NXPWebInfo(url);
		}

		public Builder addScheme(String scheme, NXPWebSchemeActionListener schemeActionListener) {
			instance.addSchemeAction(scheme, schemeActionListener);
			return this;
		}

		public NXPWebInfo build() {
			return instance;
		}

		public Builder setEventWeb(boolean eventWeb) {
			instance.setEventWeb(eventWeb);
			return this;
		}

		public Builder setFullScreen(boolean fullScreen) {
			instance.setFullScreen(fullScreen);
			return this;
		}

		public Builder setHeaders(Map<String, String> headers) {
			instance.setHeaders(headers);
			return this;
		}

		public Builder setPostData(String postData) {
			instance.setPostData(postData);
			return this;
		}

		public Builder setTitle(String title) {
			instance.setTitle(title);
			return this;
		}
	}
}

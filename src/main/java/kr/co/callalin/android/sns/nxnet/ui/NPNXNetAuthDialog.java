/*
 * Shows a full-screen dialog holding a WebView that opens the login page, passing the product id
 * and redirect URI from the given info as query parameters. onCreate clears stored cookies, shows
 * a progress dialog, then builds and loads the WebView. The progress dialog closes when a page
 * finishes loading. When a URL beginning with the redirect URI starts loading, the ticket
 * parameter goes into bundle with a success code and the dialog closes. A back press instead sets
 * a user-canceled code and a null bundle, and callers read errorCode, errorDetail and bundle after
 * dismissal.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

public class NPNXNetAuthDialog extends Dialog {
	public static final String NX_NET_LOGIN_URL = "https://accounts.example/auth/login";
	public static final String NX_NET_LOGIN_PARAM_PROD_ID = "prod_id";
	public static final String NX_NET_LOGIN_PARAM_REDIRECT_URI = "redirect_uri";
	public static final String CODE_TICKET = "ticket";

	private Activity activity;
	private NPNXNetInfo nxNetInfo;
	private FrameLayout mContent;
	/**
	 * These result fields are filled just before dismiss(); they stay unset until the redirect or
	 * a back press happens.
	 */
	public int errorCode;
	public String errorDetail;
	public Bundle bundle;
	private WebView mWebView;
	private NXProgressDialog progressDialog;

	/**
	 * The translucent, title-less theme lets the padded page sit over the owner activity, which
	 * also serves as the progress dialog's context.
	 */
	public NPNXNetAuthDialog(Activity ownerActivity, NPNXNetInfo nxNetInfo) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = ownerActivity;
		this.nxNetInfo = nxNetInfo;
	}
	
	public NPNXNetAuthDialog(Context context) {
		super(context);
	}
	
	private String getUrl() {
		// Values are inserted without URL encoding; for example, product id p1 becomes prod_id=p1
		// as the first query parameter.
		return String.format("%s?%s=%s&%s=%s", NX_NET_LOGIN_URL, NX_NET_LOGIN_PARAM_PROD_ID, nxNetInfo.getProductId(), NX_NET_LOGIN_PARAM_REDIRECT_URI, nxNetInfo.getRedirectUri());
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// the query string is left out of the log since the redirect carries the login ticket
			ToyLog.d("NXMP SDK URL: " + url.split("\\?")[0]);
			// Matching is by prefix, so any URL under the redirect URI ends the flow as soon as it
			// starts loading, and super is not called for it.
			if(url.startsWith(nxNetInfo.getRedirectUri())) {
				String[] urls = url.split("\\?");
				// A redirect with no '?' parses an empty string, so the map is empty and the
				// stored ticket is null.
				HashMap<String, String> map = parseQueryString(urls.length > 1 ? urls[1] : "");
				errorCode = NXToyErrorCode.SUCCESS.getCode();
				errorDetail = "";
				bundle = new Bundle();
				bundle.putString(CODE_TICKET, map.get(CODE_TICKET));
				dismiss();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * Splits on '&' and then '=' and URL-decodes each value as UTF-8. A pair without exactly one
	 * '=' is skipped, and a repeated key keeps its last value; for example, ticket=a%2Bb&x yields
	 * {ticket=a+b}.
	 */
	public static HashMap<String, String> parseQueryString(String queryString) {
		HashMap<String, String> queryMap = new HashMap<String, String>();
		String[] params = queryString.split("&");
		for (int i = 0; i < params.length; i++) {
			String[] parts = params[i].split("=");
			if (parts.length == 2) {
				try {
					queryMap.put(parts[0], URLDecoder.decode(parts[1], "UTF8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return queryMap;
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void removeCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		// API 21 and above use the asynchronous removeAllCookies; older levels use the deprecated
		// synchronous call.
		if (Build.VERSION.SDK_INT > 20) {
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}
	}
	
	private void setUpWebView(int margin) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The client is set before loadUrl so that the redirect of the first load is already
		// intercepted.
		mWebView.setWebViewClient(webViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getUrl());
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The margin is in pixels, since setPadding takes pixel values.
		linearLayout.setPadding(margin, margin, margin, margin);
		linearLayout.addView(mWebView);
		mContent.addView(linearLayout);
	}

	private void stopWebview() {
		// WebView calls must run on the UI thread, so stopLoading is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.stopLoading();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() cancels the dialog; the result fields are then set to the
		// user-canceled values.
		super.onBackPressed();
		errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
		errorDetail = "cancel";
		bundle = null;
		dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ToyLog.d("onDetachedFromWindow");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// mContent must exist before setUpWebView adds the WebView layout into it.
		mContent = new FrameLayout(getContext());
		// Cookies are cleared before the page loads, so the login page sees none left from an
		// earlier session.
		removeCookie();
		progressDialog = new NXProgressDialog(activity);
		progressDialog.show();
		setUpWebView(20);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}

/*
 * Shows a banner image inside a hosted WebView, with an optional action button, a close button and
 * a "don't show today" checkbox row. initView looks up the child views by id and routes their
 * clicks through one shared NXClickListener, and the other methods check each looked-up view for
 * null. The caller supplies the WebView with addBannerWebView, takes it back with
 * removeBannerWebView, and fills it with loadUrl. Both the action button and a tap on the image
 * report the current bannerKey to the banner click listener, tagged with CLICK_BUTTON or
 * CLICK_IMAGE.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NXPBannerView extends NXPRelativeLayout implements NXPWebViewClientInterface
{
	
	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING_TYPE = "UTF8";
	
	private static final String formattedHtml = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\"></head><body style='margin:0;padding:0; background-color:#454545;'><script>function c(){document.location.href='npbanner://clickimg';}</script><style type='text/css'>img { width: 100%% ; height: auto; }</style><img onclick='c()' src=\"%s\"/></body></html>";
	
	/**
	 * Values passed as the type argument of NXPBannerClickListener.onClick, telling the
	 * action-button path apart from the image-tap path.
	 */
	public static final int CLICK_BUTTON = 0;
	public static final int CLICK_IMAGE = 1;

	public interface NXPBannerCheckBoxChangeListener
	{
		
		void onChangeCheckBox(boolean check);
	}

	public interface NXPBannerClickListener
	{
		void onClick(int bannerKey, int type);
	}

	private RelativeLayout webviewContainer;
	private ProgressBar progressBar;

	private CheckBox dontShowTodayCheckBox;
	private TextView dontShowTodayText;
	private View.OnClickListener closeButtonClickListener;

	private NXPBannerClickListener bannerClickListener;

	private WebView bannerWebView;

	private NXPBannerCheckBoxChangeListener checkBoxChangeListener;

	private TextView workOnButtonTextView;

	private View workOnButtonLayout;

	/**
	 * Reported with every banner click; it keeps this initial value until loadUrl or setBannerKey
	 * replaces it.
	 */
	private int bannerKey = -1017;

	/*
	 * 연타 방지용 삼켜버리는 클릭 리스너.
	 * */
	private NXClickListener onSwallowClickListener = new NXClickListener()
	{
		@Override
		protected void onSwallowClick(View v)
		{
			// Dispatches on view id: close passes the clicked view through, the action button
			// reports bannerKey with CLICK_BUTTON, and the checkbox row flips the checkbox.
			int viewId = v.getId();

			if(viewId == R.id.closeBtn)
			{
				if (closeButtonClickListener != null)
				{
					closeButtonClickListener.onClick(v);
				}
			}
			else if(viewId == R.id.bannerWorkOnButtonLayout)
			{
				if(bannerClickListener != null)
				{
					bannerClickListener.onClick(bannerKey, CLICK_BUTTON);
				}
			}
			else if(viewId == R.id.dontShowTodayLayout)
			{
				toggleCheckBox();
			}
		}
	};

	public NXPBannerView(Context context)
	{
		super(context);
	}

	public NXPBannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NXPBannerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Flips the checkbox and tells checkBoxChangeListener the new state, so a checked box reports
	 * false. setChecked changes the box without notifying this listener.
	 */
	private void toggleCheckBox()
	{
		if (dontShowTodayCheckBox != null)
		{
			boolean willCheck  = !dontShowTodayCheckBox.isChecked();
			dontShowTodayCheckBox.setChecked(willCheck);

			if(checkBoxChangeListener != null)
			{
				checkBoxChangeListener.onChangeCheckBox(willCheck);
			}
		}
	}
	
	public void addBannerWebView(WebView webview)
	{
		if (webview == null)
		{
			return;
		}
		
		// With no container the view is not stored, so bannerWebView stays null and later loadUrl
		// calls only log and return.
		if (webviewContainer != null)
		{
			bannerWebView = webview;
			webviewContainer.addView(bannerWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 이 뷰에서 사용하는 Resource의 ID 목록을 반환한다.
	 * */
	public List<Integer> getBackupResourceIdList()
	{
		// Returns a fixed-size list of five ids; the container, close button and checkbox row are
		// not in it.
		return Arrays.asList(
				R.id.bannerProgressBar,
				R.id.dontShowTodayCheckBox,
				R.id.dontShowTodayText,
				R.id.bannerWorkOnButtonTextView,
				R.id.bannerWorkOnButtonLayout
		);
	}
	
	public CharSequence getWorkOnButtonText()
	{
		return workOnButtonTextView == null ? "" : workOnButtonTextView.getText();
	}
	
	@Override
	protected void initView()
	{
		webviewContainer = (RelativeLayout)findViewById(R.id.bannerWebviewContainer);
		progressBar = (ProgressBar)findViewById(R.id.bannerProgressBar);
		
		dontShowTodayCheckBox = (CheckBox)findViewById(R.id.dontShowTodayCheckBox);
		dontShowTodayText = (TextView)findViewById(R.id.dontShowTodayText);
		workOnButtonTextView = (TextView)findViewById(R.id.bannerWorkOnButtonTextView);

		workOnButtonLayout = findViewById(R.id.bannerWorkOnButtonLayout);
		
		if(workOnButtonLayout != null)
			workOnButtonLayout.setOnClickListener(onSwallowClickListener);

		View closeBtnView = findViewById(R.id.closeBtn);
		if (closeBtnView != null)
		{
			closeBtnView.setOnClickListener(onSwallowClickListener);
		}
		
		View dontShowTodayLayoutView = findViewById(R.id.dontShowTodayLayout);
		if (dontShowTodayLayoutView != null)
		{
			dontShowTodayLayoutView.setOnClickListener(onSwallowClickListener);
		}

		// Applied after the three listeners are attached; all three views share this one listener
		// instance, so they share the setting.
		onSwallowClickListener.setClickEventDelayTime(300L);
	}
	
	public boolean isCheckedDontShowToday()
	{
		// Reports false when the layout has no checkbox.
		boolean isChecked = false;
		if (dontShowTodayCheckBox == null)
		{
			ToyLog.d("dontShowTodyCheckBox is null.");
		}
		else
		{
			isChecked = dontShowTodayCheckBox.isChecked();
		}
		
		return isChecked;
	}

	public void loadUrl(String url, int bannerKey)
	{ 
		if(bannerWebView == null)
		{
			ToyLog.d("In loadBanner, bannerWebView is null");
			return;
		}

		// Stored before loading so that a later image tap, handled in shouldOverrideUrlLoading,
		// reports the key of the banner being shown.
		this.bannerKey = bannerKey;

		// the url goes into an HTML attribute, so it is escaped first
		String formatData = String.format(formattedHtml, url == null ? null : TextUtils.htmlEncode(url));
		// Loaded with a null base URL as UTF8 HTML, so the page holds nothing but the template
		// with the image URL in place.
		bannerWebView.loadDataWithBaseURL(null, formatData, MIME_TYPE, ENCODING_TYPE, null);
	}
	
	/**
	 * Together with onPageStarted, this keeps the progress bar visible only while a page is
	 * loading.
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// Only logs; the progress bar is not hidden here.
		ToyLog.e("onReceivedError, errorCode " + errorCode + " description " + description + " url " + failingUrl);
	}
	
	public WebView removeBannerWebView()
	{
		// Hands the WebView back to the caller and clears the field, so loadUrl stops loading
		// until addBannerWebView supplies a view again. Returns null, and keeps the field, when
		// there is no container.
		if (webviewContainer != null)
		{
			webviewContainer.removeView(bannerWebView);
			WebView webview = bannerWebView;
			bannerWebView = null;
			return webview;
		}
		
		return null;
	}

	public void setBannerKey(int bannerKey)
	{
		this.bannerKey = bannerKey;
	}

	public void setCheckBoxButtonText(CharSequence text)
	{
		if (dontShowTodayText != null)
		{
			dontShowTodayText.setText(text);
		}
	}

	public void setChecked(boolean checked)
	{
		if (dontShowTodayCheckBox != null)
		{
			dontShowTodayCheckBox.setChecked(checked);
		}
	}

	public void setOnBannerClickListener(NXPBannerClickListener listener)
	{
		bannerClickListener = listener;
	}
	
	public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener listener)
	{
		checkBoxChangeListener = listener;
	}
	
	public void setOnCloseButtonClickListener(View.OnClickListener listener)
	{
		closeButtonClickListener = listener;
	}

	@Override
	public void setTag(Object tag)
	{
		super.setTag(tag);
	}
	
	public void setWorkOnButtonText(CharSequence text)
	{
		if (workOnButtonTextView != null)
		{
			workOnButtonTextView.setText(text);
		}
	}

	public void setWorkOnButtonVisibility(int visibility)
	{
		if(workOnButtonLayout != null)
		{
			workOnButtonLayout.setVisibility(visibility);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean result = true;
		// The image's own click link is consumed here by returning true. Returning false for any
		// other URL lets the WebView load it itself.
		if(url.startsWith("npbanner://clickimg"))
		{
			if(bannerClickListener != null)
			{
				bannerClickListener.onClick(bannerKey, CLICK_IMAGE);
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}


	public void showProgress()
	{
		if(progressBar != null)
		{
			progressBar.setVisibility(VISIBLE);
		}
	}
	
	public void stopProgress()
	{
		if(progressBar != null)
		{
			progressBar.setVisibility(GONE);
		}
	}
}

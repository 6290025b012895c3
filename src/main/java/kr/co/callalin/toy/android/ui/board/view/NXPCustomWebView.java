/*
 * Hosts one WebView, built in code, that fills this FrameLayout, and turns its page-finished and
 * load-error callbacks into calls on a listener. loadUrl and goBack each store a new listener
 * before they navigate, so the events of the next page reach that caller. clear drops the listener
 * and then stops and destroys the WebView, which must not be used after that.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.npaccount.R;

import java.nio.charset.Charset;

/**
 * 게임 화면 위에 여백을 두고 얹는 웹 화면. 코드에서 만들어져 자기 WebView를 갖는다.
 */
public class NXPCustomWebView extends FrameLayout {
    public interface NXPCustomWebViewListener {
        void onError(int errorCode, String description, String failingUrl);

        void onLoadCompleted(String currentUrl);
    }

    private final WebView webView;
    /**
     * Read only when a WebViewClient callback fires, not when a load starts, so a late event from
     * an earlier page reaches the current listener, or nobody once clear has nulled it.
     */
    private NXPCustomWebViewListener listener;

    public NXPCustomWebView(Activity activity) {
        super(activity);
        webView = new WebView(activity);
        webView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        // JavaScript stays enabled for every page this view loads, whether by GET, POST or
        // history.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Both callbacks check for null because no listener is set before the first load or
            // after clear.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onLoadCompleted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onError(errorCode, description, failingUrl);
                }
            }
        });
        // MATCH_PARENT in both directions gives the WebView the frame's whole size, so any spacing
        // around the page comes from how this frame is laid out.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * postData가 있으면 POST로 연다. listener는 이 페이지가 끝나거나 실패할 때 불린다.
     */
    public void loadUrl(String url, String postData, NXPCustomWebViewListener listener) {
        // The listener is stored before the load starts, so even the new page's earliest callback
        // finds it.
        this.listener = listener;
        // Null or empty postData makes a plain GET through loadUrl; otherwise the body is sent as
        // UTF-8 bytes through postUrl, so "a=1" goes out as three bytes.
        if (postData == null || postData.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack(NXPCustomWebViewListener listener) {
        // The history step loads a page like any other load and reports to this listener;
        // canGoBack tells whether there is an entry to step back to.
        this.listener = listener;
        webView.goBack();
    }

    public void clear() {
        // The listener is cleared first, so no callback raised while loading stops reaches the old
        // caller.
        listener = null;
        webView.stopLoading();
        webView.destroy();
    }
}

/*
 * Declares four WebViewClient callbacks with their platform signatures, so a screen can implement
 * them and a WebViewClient can pass each call on to it. By WebViewClient's rule,
 * shouldOverrideUrlLoading returns true when the screen handles the URL itself.
 */
package kr.co.callalin.toy.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * WebViewClient의 콜백을 받는 화면.
 */
public interface NXPWebViewClientInterface {
    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}

/*
 * Routes web-page file inputs to an external picker Activity. onShowFileChooser and
 * openFileChooser each store the WebView's callback and start an Activity for result with
 * FILE_CHOOSER_REQUEST_CODE. The host Activity has to read the pending callback through the
 * getters in onActivityResult, deliver the picked Uri (or null), and clear it with the setters.
 */
package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 웹 페이지의 파일 선택(input type=file)을 처리하는 WebChromeClient. 선택 화면은 요청 코드 1로 열리며,
 * 결과는 Activity의 onActivityResult에서 콜백으로 넘겨야 한다.
 */
public class NXWebChromeClient extends WebChromeClient {
	/**
	 * The host's onActivityResult compares against this code to know the result belongs to the
	 * file chooser.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 1;

	private final Activity activity;
	/**
	 * Pending callback for onShowFileChooser; the WebView waits until it is invoked, and it stays
	 * null when no chooser is open.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Single-Uri callback used by openFileChooser; held separately because its type differs from
	 * the array form.
	 */
	private ValueCallback<Uri> uploadMessage;

	public NXWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Overwrites any earlier pending callback, so only the most recent chooser can be
		// answered.
		this.filePathCallback = filePathCallback;
		// createIntent builds the picker Intent from the page's input attributes, e.g. its
		// accepted types.
		activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
		// Returning true tells the WebView the app has taken over and will call the callback
		// itself.
		return true;
	}

	/**
	 * Android 5.0 미만에서 WebView가 부르는 숨은 메소드.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
		this.uploadMessage = uploadMessage;
		// This path builds its own generic picker instead of using the page's parameters, so
		// acceptType and capture are not applied.
		showFileSelector();
	}

	protected void showFileSelector() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type is offered, and CATEGORY_OPENABLE limits results to content that can be
		// opened as a stream.
		intent.setType("*/*");
		// A chooser with no title, started with the same request code as onShowFileChooser.
		activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
	}

	public ValueCallback<Uri[]> getFilePathCallback() {
		return filePathCallback;
	}

	public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
		this.filePathCallback = filePathCallback;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}
}

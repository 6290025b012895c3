/*
 * Keeps at most one NXPCustomWebView laid over an activity's decor view, reached through a lazily
 * created singleton. show adds a new view that fills the window minus the given margins, or only
 * updates the margins if a view is already attached. close detaches and clears the view, while
 * goUrl and goBack act only while it is shown. View work runs on the main thread, and each async
 * call reports once to its optional NPListener. The customWebView field is the shared state, and
 * "showing" means that view currently has a parent.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomWebViewManager {

	/**
	 * Null before the first show and after close.
	 */
	private NXPCustomWebView customWebView;

	private NXPCustomWebViewManager(){

	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that creation happen once even across threads.
	 */
	private static class Singleton {
		private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
	}

	public static NXPCustomWebViewManager getInstance(){
		return Singleton.instance;
	}

	private void dispatchResult(NPListener listener, NXToyResult result){
		if(listener != null){
			listener.onResult(result);
		}
	}

	private ViewGroup getDecorView(Activity activity){
		return  (ViewGroup) activity.getWindow().getDecorView();
	}

	private ViewGroup getParentViewGroup(View view){
		ViewParent viewParent = view.getParent();

		if (viewParent instanceof ViewGroup) {
			return (ViewGroup) viewParent;
		}
		return null;
	}

	/**
	 * Returns false when there is no view; otherwise it detaches the view if attached, clears it
	 * and drops the reference, so the next show builds a fresh one.
	 */
	private boolean removeCustomViewFromParent(){

		if(customWebView == null){
			return false;
		}

		ViewGroup parent = getParentViewGroup(customWebView);
		if(parent != null){
			parent.removeView(customWebView);

		}

		customWebView.clear();
		customWebView = null;
		return true;
	}
	/**
	 * On the main looper the runnable runs at once, before this method returns; from any other
	 * thread it is posted, so the caller returns first.
	 */
	private void runOnUiThread(Runnable runnable){

		if(Looper.myLooper() == Looper.getMainLooper()){
			runnable.run();
		}else { // runnable을 Main Thread 에서 실행.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(runnable);
		}

	}

	/**
	 * Copies each Rect edge into the matching margin; new Rect(0, 100, 0, 50) gives a top margin
	 * of 100, a bottom margin of 50 and no side margins.
	 */
	private void setMargin(FrameLayout.LayoutParams param, Rect margin){

		param.topMargin = margin.top;
		param.bottomMargin = margin.bottom;
		param.leftMargin = margin.left;
		param.rightMargin = margin.right;
	}

	/**
	 * Reads the view directly on the calling thread instead of going through runOnUiThread.
	 */
	public boolean canGoBack(){

		if(isShowing()){
			return customWebView.canGoBack();
		}else{
			return false;
		}
	}

	/**
	 * The close result is dispatched even when no view existed.
	 */
	public void close(final NPListener listener){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				removeCustomViewFromParent();
				dispatchResult(listener, new NXCloseCustomWebResult());

			}
		});

	}

	/**
	 * Always answers with a plain NXToyResult, whether or not a view was shown to navigate back.
	 */
	public void goBack(final NPListener listener){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(isShowing()){
					customWebView.goBack(null);
				}
				dispatchResult(listener, new NXToyResult());

			}
		});


	}

	/**
	 * When not shown, the result arrives at once; otherwise it arrives after the load either fails
	 * or completes. Both outcomes send the same result type, and an error is only logged.
	 */
	public void goUrl(final String url, final String postData, final NPListener listener){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(isShowing()==false){
					dispatchResult(listener, new NXPGoUrlCustomWebResult());
				}else {
					customWebView.loadUrl(url, postData, new NXPCustomWebView.NXPCustomWebViewListener() {
						@Override
						public void onError(int errorCode, String description, String failingUrl) {
							ToyLog.dd("onError, code:" + errorCode + ", description:" + description + ", failUrl:" + failingUrl);
							dispatchResult(listener, new NXPGoUrlCustomWebResult());
						}

						@Override
						public void onLoadCompleted(String currentUrl) {
							dispatchResult(listener, new NXPGoUrlCustomWebResult());
						}
					});
				}
			}
		});

	}

	/**
	 * A view that was created but then removed from its parent by other code counts as not
	 * showing.
	 */
	public boolean isShowing(){
		if(customWebView != null
				&& customWebView.getParent() != null){
			return true;
		}else {
			return false;
		}
	}

	public void show(final Activity activity, final Rect margin, final NPListener listener){

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowing()){

					// The cast holds for a view this manager created, since show gave it
					// FrameLayout.LayoutParams.
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)customWebView.getLayoutParams();

					ToyLog.dd("layoutParam :" + param);
					if(param!=null){
						ToyLog.dd("layoutParam class name:"+param.getClass().getName());
						setMargin(param, margin);
						// requestLayout is needed so that the changed margins are applied in the
						// next layout pass.
						customWebView.invalidate();
						customWebView.requestLayout();
					}

					dispatchResult(listener, new NXShowCustomWebResult());
				}else {

					customWebView = new NXPCustomWebView(activity);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

					setMargin(param, margin);

					customWebView.setLayoutParams(param);
					getDecorView(activity).addView(customWebView);
					dispatchResult(listener, new NXShowCustomWebResult());
				}

			}
		});
	}
}

/*
 * A blocking loading indicator: an untitled Dialog whose whole content is a ProgressBar, with a
 * transparent window background so only the spinner shows, and no cancel by back press or outside
 * touch.
 */
package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 요청이 끝날 때까지 화면을 막는 로딩 표시.
 */
public class NXProgressDialog extends Dialog {
	public NXProgressDialog(Activity activity) {
		super(activity);
		// Must be requested before setContentView, otherwise the window feature can no longer be
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(activity));
		// The user cannot dismiss it; the code that opened it has to call dismiss.
		setCancelable(false);
		Window window = getWindow();
		// getWindow can return null, so the background is only changed when a window exists.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}

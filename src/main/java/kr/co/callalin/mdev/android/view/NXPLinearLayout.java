/*
 * Base linear layout that runs the subclass's initView after its XML children are inflated, so
 * subclasses can look those children up there.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class NXPLinearLayout extends LinearLayout {

	public NXPLinearLayout(Context context) {
		super(context);
	}

	public NXPLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Not called by this class for instances built in code without inflation.
	 */
	protected abstract void initView();
}

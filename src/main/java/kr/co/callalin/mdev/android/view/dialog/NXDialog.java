/*
 * Dialog that lays out rectangular touch areas inside a given view group. Each area's width is
 * right minus left and its height is bottom minus top. It is positioned by a top margin and a left
 * margin.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NXDialog extends Dialog {
	
	
	private Context mContext;
	
	
	public NXDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public NXDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Creates a new clickable layout sized and placed from the rectangle, adds it to the group and
	 * returns it. For left 10, top 20, right 110, bottom 70, it is 100 by 50 pixels at left margin
	 * 10 and top margin 20.
	 */
	public View addClickArea(NXTouchArea nxTouchArea, ViewGroup viewGroup,View.OnClickListener onClickListener){
		RelativeLayout clickArea = new RelativeLayout(mContext);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		layoutParams.width = nxTouchArea.right - nxTouchArea.left;
		layoutParams.height = nxTouchArea.bottom - nxTouchArea.top;
		layoutParams.topMargin = nxTouchArea.top;
		layoutParams.leftMargin = nxTouchArea.left;
		

		
		clickArea.setLayoutParams(layoutParams);
		
		
		clickArea.setClickable(true);
		clickArea.setOnClickListener(onClickListener);
		
		
		viewGroup.addView(clickArea);
		return clickArea;
	}
	
	
	/**
	 * Applies the same sizing to an existing view, which must not already have a parent because it
	 * is added with addView.
	 */
	public void addClickArea(NXTouchArea nxTouchArea, ViewGroup viewGroup , View view){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		layoutParams.width = nxTouchArea.right - nxTouchArea.left;
		layoutParams.height = nxTouchArea.bottom - nxTouchArea.top;
		layoutParams.topMargin = nxTouchArea.top;
		layoutParams.leftMargin = nxTouchArea.left;
		view.setLayoutParams(layoutParams);
		viewGroup.addView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Inner, non-static class, so instances are created through an NXDialog instance.
	 */
	public class NXTouchArea {
		int left;
		int top;
		int right;
		int bottom;
		
		public NXTouchArea(int left, int top, int right, int bottom){
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

}

/*
 * Custom layout showing a game's rating details. initView caches the icon row and hides the back
 * button, and each setter looks up one child view and fills it.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * 게임물 등급 표시: 제목, 등급과 내용 정보 아이콘, 등급 글자, 서비스 이름, 회사 이름과 등록 번호.
 */
public class NXPGameInfoView extends NXPLinearLayout {
	private LinearLayout iconRow;

	public NXPGameInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// Cached because icons are added to this row one at a time later.
		iconRow = (LinearLayout) findViewById(R.id.gameInfoIconRow);
		findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/** 0(모르는 값)은 건너뛴다. */
	public void addGrbFieldRating(int drawableResId) {
		if (drawableResId == 0) {
			return;
		}
		// Each call appends one icon after the previous ones, in call order.
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(drawableResId);
		iconRow.addView(icon);
	}

	public void setAgeRating(String text) {
		((TextView) findViewById(R.id.gameInfoAgeRating)).setText(text);
	}

	public void setServiceTitleText(String text) {
		((TextView) findViewById(R.id.gameInfoServiceTitle)).setText(text);
	}

	public void setCompanyNameText(String text) {
		((TextView) findViewById(R.id.gameInfoCompanyName)).setText(text);
	}

	public void setCompanyNoText(String text) {
		((TextView) findViewById(R.id.gameInfoCompanyNo)).setText(text);
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		// The close button gets the caller's listener directly; the view adds no close handling of
		// its own.
		findViewById(R.id.closeBtn).setOnClickListener(listener);
	}
}

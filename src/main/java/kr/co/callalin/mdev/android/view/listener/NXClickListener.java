package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 연속 클릭을 걸러내는 클릭 리스너. 지연 시간 안에 다시 들어온 클릭은 버리고, 나머지만 {@link #onSwallowClick(View)}로 넘긴다.
 */
public abstract class NXClickListener implements View.OnClickListener {
	private static final long DEFAULT_DELAY_MILLIS = 500;

	private long clickEventDelayTime = DEFAULT_DELAY_MILLIS;
	private long lastClickTime;

	@Override
	public void onClick(View view) {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < clickEventDelayTime) {
			return;
		}
		lastClickTime = now;
		onSwallowClick(view);
	}

	public void setClickEventDelayTime(long delayMillis) {
		this.clickEventDelayTime = delayMillis;
	}

	protected abstract void onSwallowClick(View view);
}

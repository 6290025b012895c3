/*
 * Shows a closing banner: a background image, an exit button, an optional custom button and a
 * close button. Clicks from all four go through one NXClickListener that picks the caller's
 * listener by view id. The view also acts as the image loader's callback, so a finished load
 * places the bitmap in the background image and a failed load only logs. setExitButton and
 * setCustomButton keep their listener only when initView has found the button, so they need to be
 * called after it.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPClosingBannerView extends NXPRelativeLayout implements ImageLoadingListener {
	
	private View.OnClickListener closeButtonClickListener;
	private Button closeButton;
	
	private ImageView backgroundImageView;

	private Button exitButton;
	private Button customButton;
	
	private View.OnClickListener closingBannerClickListener;
	private View.OnClickListener exitButtonClickListener;

	/**
	 * If the layout has no exit button, the text and the listener are both dropped.
	 */
	public void setExitButton(String text, View.OnClickListener listener) {
		if (exitButton != null) {
			exitButton.setText(text);
			exitButtonClickListener = listener;
		}
	}

	private View.OnClickListener customButtonClickListener;
	/**
	 * Also makes the custom button visible; this is the only place in the class that does so.
	 */
	public void setCustomButton(String text, View.OnClickListener listener) {
		if (customButton != null) {
			customButton.setVisibility(VISIBLE);
			customButton.setText(text);
			customButtonClickListener = listener;
		}
	}

	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			// Each id goes to its own listener, and a click on a view whose listener was never set
			// does nothing.
			int viewId = v.getId();

			if(viewId == R.id.closingBannerExitButton) {
				if (exitButtonClickListener != null) {
					exitButtonClickListener.onClick(v);
				}
			} else if (viewId == R.id.closingBannerCustomButton) {
				if (customButtonClickListener != null) {
					customButtonClickListener.onClick(v);
				}
			} else if (viewId == R.id.closingBannerImageView) {
				if (closingBannerClickListener != null) {
					closingBannerClickListener.onClick(v);
				}
			} else if(viewId == R.id.closeBtn) {
				if (closeButtonClickListener != null) {
					closeButtonClickListener.onClick(v);
				}
			}
		}
	};
	
	public NXPClosingBannerView(Context context) {
		super(context);
	}

	public NXPClosingBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPClosingBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		
		// Any of the four views may be missing from the layout; each one is wired only when found.
		backgroundImageView = (ImageView) findViewById(R.id.closingBannerImageView);
		if (backgroundImageView != null) {
			backgroundImageView.setOnClickListener(onSwallowClickListener);
		}

		exitButton = (Button) findViewById(R.id.closingBannerExitButton);
		if(exitButton != null) {
			exitButton.setOnClickListener(onSwallowClickListener);
		}

		customButton = (Button) findViewById(R.id.closingBannerCustomButton);
		if(customButton != null) {
			customButton.setOnClickListener(onSwallowClickListener);
		}
		
		closeButton = (Button) findViewById(R.id.closeBtn);
		if (closeButton != null) {
			closeButton.setOnClickListener(onSwallowClickListener);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		ToyLog.d("closingBanner image load failed. imageUri:" + imageUri + " , failReason:" + failReason);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Puts the bitmap on the background image no matter which view the loader reports.
		if (backgroundImageView != null) {
			backgroundImageView.setImageBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	/**
	 * Shows a bundled logo drawable centred without scaling, in place of a remote image.
	 */
	public void setDefaultClosingBannerImage() {
		if (backgroundImageView != null) {
			backgroundImageView.setImageResource(R.drawable.nexon_logo);
			backgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
	
	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		closeButtonClickListener = listener;
	}

	public void setOnClosingBannerClickListener(View.OnClickListener listener) {
		closingBannerClickListener = listener;
	}
}

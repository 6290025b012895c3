/*
 * Shows a closing banner built from JSON passed in the arguments, with an image, an optional
 * custom button and an exit button. newInstance stores the JSON and the theme. createView parses
 * the JSON, loads the image through Universal Image Loader and wires each button. Every user
 * action goes through handleClosingBannerEvent to the banner manager with a type: 0 for the image,
 * 1 for the custom button, 2 for exit, and 3 for back or close.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase{

    public static final String TAG = "NXPClosingBannerDialog";

    public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    private NXToyBanner endingBanner;
    private Bitmap closingBannerBitmap;


    /**
     * Wraps the given listener so that a loaded bitmap is kept in closingBannerBitmap before the
     * listener hears of it; failures are only forwarded. createView passes the layout itself as
     * the listener.
     */
    private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener listener) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                closingBannerBitmap = loadedImage;
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

        };
    }

    /**
     * Does nothing once the dialog has no activity, so events after detachment are dropped.
     */
    private void handleClosingBannerEvent(int btnType) {
        Activity activity = getActivity();
        if (activity != null) {
            NXBannerManager.getInstance(activity).clickClosingBanner(activity, this, endingBanner, btnType);
        }
    }

    /**
     * Resets the shared ImageLoader singleton, destroying any earlier setup, and initialises it
     * with disk caching against this dialog's activity before starting the load. The result
     * arrives through the listener.
     */
    private void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader instance = ImageLoader.getInstance();

        if (instance.isInited()) {
            instance.destroy();
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity()).defaultDisplayImageOptions(options).build();
        instance.init(config);
        ImageLoader.getInstance().loadImage(url, options, listener);
    }

    public static NXPClosingBannerDialog newInstance(Activity activity, String data) {
        NXPClosingBannerDialog dialog = new NXPClosingBannerDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_ENDING_BANNER_DATA, data);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Parses the JSON only when it is not empty. If that step is skipped or gives null, an empty
     * NXToyBanner is used so that later reads of its fields don't hit null.
     */
    private void setEndingBannerData(String bannerJson) {
        ToyLog.d("endingBannerJson:"+bannerJson);
        if(NXStringUtil.isNotNull(bannerJson)) {
            endingBanner = new Gson().fromJson(bannerJson, NXToyBanner.class);
        }

        if(endingBanner == null) {
            endingBanner = new NXToyBanner();
        }
    }

    @Override
    public View createView() {
        NXPClosingBannerView layout = (NXPClosingBannerView) View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);

        // The banner must be parsed before any of the checks below read its fields.
        setEndingBannerData(this.getArguments().getString(KEY_ENDING_BANNER_DATA));

        layout.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // With an image URL, the image is loaded and clicking it reports type 0. Without one, the
        // layout's default image is shown and gets no click listener here.
        if (NXStringUtil.isNotNull(endingBanner.imgURL)) {
            SimpleImageLoadingListener advertisingImageLoadingListener = createImageLoaderBridge(layout);

            loadImage(endingBanner.imgURL, advertisingImageLoadingListener);

            layout.setOnClosingBannerClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(0);
                }
            });
        } else {
            layout.setDefaultClosingBannerImage();
        }

        // Same rule as the full-screen banner: the custom button appears only with button text and
        // a landType other than WORK_ON_BTN_TYPE_NONE.
        if (NXStringUtil.isNotNull(endingBanner.buttonText)
                && endingBanner.landType != WORK_ON_BTN_TYPE_NONE) {

            layout.setCustomButton(endingBanner.buttonText, new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(1);
                }
            });
        }

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final String exitStr = localeManager.getString(R.string.quit_game);
        layout.setExitButton(exitStr, new NXClickListener() {

            @Override
            protected void onSwallowClick(View v) {
                handleClosingBannerEvent(2);
            }
        });

        return layout;
    }

    /**
     * Reports type 3 before the base class handles back. The close button also ends up here, so it
     * reports type 3 as well.
     */
    @Override
    public void onBackPressed() {
        this.handleClosingBannerEvent(3);
        super.onBackPressed();
    }
}

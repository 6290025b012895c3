/*
 * Shows a list of banners one after another in a single WebView-based banner view, and reports
 * clicks and opt-outs to the banner manager. The list must be passed with setBannerInfoList before
 * the view is built, because createView's listeners and loadNextBanner index into it. createView
 * resets the position to the first banner and wires the view, and activityCreated then loads that
 * banner. Closing or going back advances currentBannerIdx and loads the next banner until the list
 * runs out, and then the manager dismisses the dialog. On a configuration change the view is
 * rebuilt around the same WebView and position.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase{

    public static final String TAG = "NPFullBannerDialog";

    /**
     * Banners whose landType equals this value never show the work-on button.
     */
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    /* variable for banner list */
    private List<NXToyBanner> bannerList;
    private NXBannerManager bannerManager;
    /* banner view */
    private NXPBannerView bannerView;

    /**
     * Position of the banner on screen; it is also passed to the view with each load and by
     * setBannerKey.
     */
    private int currentBannerIdx;




    /**
     * Enables JavaScript, the wide viewport and overview mode, and makes the background
     * transparent. Page events go through NXPBannerWebViewClient to the given interface, which
     * createView supplies as the banner view itself.
     */
    private WebView createBannerWebView(NXPWebViewClientInterface webViewClientInterface) {
        WebView bannerWebView = new WebView(getActivity());
        bannerWebView.setVerticalScrollbarOverlay(true);
        bannerWebView.setWebViewClient(new NXPBannerWebViewClient(webViewClientInterface));
        bannerWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webviewSetting = bannerWebView.getSettings();
        webviewSetting.setJavaScriptEnabled(true);
        webviewSetting.setUseWideViewPort(true);
        webviewSetting.setLoadWithOverviewMode(true);
        return bannerWebView;
    }

    /**
     * Shows the work-on button only when buttonText is set and landType differs from
     * WORK_ON_BTN_TYPE_NONE. The checkbox is cleared so that a previous banner's tick does not
     * carry over.
     */
    private void loadNextBanner() {
        final NXToyBanner banner = bannerList.get(currentBannerIdx);
        if (!NXStringUtil.isNull(banner.buttonText)
                && banner.landType != WORK_ON_BTN_TYPE_NONE) {
            bannerView.setWorkOnButtonText(banner.buttonText);
            bannerView.setWorkOnButtonVisibility(View.VISIBLE);
        } else {
            bannerView.setWorkOnButtonVisibility(View.GONE);
        }
        bannerView.setChecked(false);
        bannerView.loadUrl(banner.imgURL, currentBannerIdx);
    }

    public static NPFullBannerDialog newInstance(Activity activity) {
        NPFullBannerDialog dialog = new NPFullBannerDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void activityCreated() {
        loadNextBanner();
    }

    @Override
    public View createView() {
        currentBannerIdx = 0;
        bannerManager = NXBannerManager.getInstance(applicationContext);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final String btnDontShowTodayText = localeManager.getString(R.string.dont_show_today);

        bannerView = (NXPBannerView) View.inflate(applicationContext, R.layout.nxp_banner_view, null);
        bannerView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        bannerView.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener() {

            @Override
            public void onClick(int bannerKey, int buttonType) {
                // Negative keys are dropped; any other key is used directly as an index into
                // bannerList.
                if (bannerKey < 0) {
                    ToyLog.d("key is invalid banner key:" + bannerKey);
                    return;
                }

                // The work-on button is sent as operation 1, and every other type as operation 0.
                int opType = 0;
                if (buttonType == NXPBannerView.CLICK_BUTTON) {
                    opType = 1;
                }

                bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(bannerKey), opType);
            }
        });

        bannerView.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener() {

            @Override
            public void onChangeCheckBox(boolean isChecked) {
                // Guards the index once onBackPressed has moved past the last banner.
                if (currentBannerIdx >= bannerList.size()) {
                    ToyLog.d("banner currentIndex is invalid  curIndex:" + currentBannerIdx + "  , bannerSize:" + bannerList.size());
                    return;
                }
                if (isChecked) {
                    // Saves the current date as an eight-digit yyyyMMdd string against the
                    // banner's sn; unticking stores an empty string instead.
                    bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));

                } else {
                    bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
                }
            }
        });

        bannerView.setCheckBoxButtonText(btnDontShowTodayText);
        WebView webView = createBannerWebView(bannerView);
        bannerView.addBannerWebView(webView);


        return bannerView;
    }

    @Override
    public synchronized void onBackPressed() {
        // Advances first. With three banners, pressing at index 2 makes the index 3, which is not
        // below the size, so the dialog is dismissed.
        currentBannerIdx++;

        if(currentBannerIdx < bannerList.size()) {
            loadNextBanner();
        } else {
            bannerManager.dismissBannerDialog(getDialog());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if(dialog != null) {
            // Detaching the WebView from the old view lets the loaded page survive the rebuild.
            WebView webView = bannerView.removeBannerWebView();
            // Captures the state of the old view's backup ids, which is restored into the new
            // layout after setContentView.
            List<NXPUIBackupUtil.ViewData> viewData = NXPUIBackupUtil.backupViewDataFromDialog(dialog, bannerView.getBackupResourceIdList());

            // createView resets the index, so keep the banner being shown
            int bannerIdx = currentBannerIdx;
            bannerView = (NXPBannerView)createView();
            currentBannerIdx = bannerIdx;
            // Drops the fresh WebView that createView made and reattaches the old one, with a new
            // client bound to the new view so page events reach it.
            bannerView.removeBannerWebView();
            webView.setWebViewClient(new NXPBannerWebViewClient(bannerView));
            bannerView.addBannerWebView(webView);
            // Passes the kept index to the new view. No loadNextBanner call follows, so the page
            // already in the WebView stays.
            bannerView.setBannerKey(currentBannerIdx);
            dialog.setContentView(bannerView);

            NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewData);
        }
    }

    /**
     * set bannerList
     * if try loadBanner without set bannerList then null pointer exception occered
     * @param bannerList
     */
    public void setBannerInfoList(List<NXToyBanner> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Forwards each page event to the interface when one is set; with none, URL loading falls back
     * to the default WebViewClient behaviour.
     */
    private class NXPBannerWebViewClient extends WebViewClient {
        private NXPWebViewClientInterface webViewClientInterface = null;

        public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface) {
            this.webViewClientInterface = webViewClientInterface;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webViewClientInterface != null) {
                webViewClientInterface.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webViewClientInterface != null) {
                webViewClientInterface.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (webViewClientInterface != null) {
                webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webViewClientInterface != null) {
                return webViewClientInterface.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

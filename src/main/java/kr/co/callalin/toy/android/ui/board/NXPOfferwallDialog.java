/*
 * Shows an offerwall page in a title-bar web dialog whose single header button switches between
 * the offerwall contents and a help page. shownPage records which of the two last finished
 * loading. The back key, header button and configuration changes all branch on shownPage. A
 * JavaScript object named "Offerwall" lets pages open an installed app or its store listing by
 * package name. Such calls are acted on only while the page recorded in onPageStarted shares
 * scheme, host and port with the offerwall URL or the help URL. The orientation the activity
 * requested at creation is kept in the arguments and restored on dismiss.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPOfferwallDialog extends NPWebDialogBase {
    public static final String TAG = NXPOfferwallDialog.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in initContent, onDismiss and
     * onSaveInstanceState.
     */
    private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
    private static final String KEY_OFFERWALL_TITLE = "offerwallTitle";
    /**
     * shownPage starts at 0, so the dialog counts as showing the contents page until a help
     * page finishes loading.
     */
    private static final int OFFERWALL_CONTENTS_PAGE = 0;
    private static final int OFFERWALL_HELP_PAGE = 1;

    private String offerwallTitle;
    /**
     * Set in initContent to the Page server URL followed by "/offerwall/help".
     */
    private String helpPageUrl;
    private TextView title;
    /**
     * Set only in onPageFinished for non-redirect pages.
     */
    private int shownPage;
    /**
     * Volatile because onPageStarted writes it, while the JavaScript interface reads it from the
     * thread WebView uses for JavaScript callbacks.
     */
    private volatile String currentPageUrl;

    /**
     * Packs the title, theme, the activity's currently requested orientation and the web info as
     * JSON into the fragment arguments.
     */
    public static NXPOfferwallDialog newInstance(Activity activity, NXPWebInfo webInfo, String offerwallTitle) {
        NXPOfferwallDialog dialog = new NXPOfferwallDialog();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_OFFERWALL_TITLE, offerwallTitle);
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());

        arguments.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * The title view only exists after initContent, so calls made before then are ignored.
     */
    private void setTitle(String offerwallTitle) {
        if (title != null) {
            title.setText(offerwallTitle);
        }
    }

    /**
     * A null URL is never an offerwall page; otherwise the page must match the origin of either
     * the main URL or the help URL.
     */
    private boolean isOfferwallPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        return hasSameOrigin(page, getURL()) || hasSameOrigin(page, helpPageUrl);
    }

    private static boolean hasSameOrigin(Uri page, String baseUrl) {
        if (baseUrl == null || page.getHost() == null || page.getScheme() == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        return page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    private class NXPOfferwallJavaScriptInterface {
        @JavascriptInterface
        public void CallOnTargetGame(String name, String packageName) {
            // Calls are dropped when no package name is given or the page that started last is not
            // on an offerwall origin.
            if (packageName == null || !isOfferwallPage(currentPageUrl)) {
                ToyLog.d("NXPOfferwallDialog CallOnTargetGame ignored, url : " + currentPageUrl);
                return;
            }
            Activity activity = getActivity();

            PackageManager manager = activity.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launchable activity.
            Intent targetApp = manager.getLaunchIntentForPackage(packageName);

            // If the package is not installed, this opens its store listing instead, when a store app
            // is there to open it. The package name is URI-encoded before being put into the market
            // link.
            if (targetApp == null) {
                try {
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + Uri.encode(packageName))));
                } catch (ActivityNotFoundException e) {
                    ToyLog.d("NXPOfferwallDialog no store app for : " + packageName);
                }
            } else {
                startActivity(targetApp);
            }
        }
    }

    @Override
    public View createView() {
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        // Pins WebView text zoom at 100 percent so page text is not scaled.
        currentWebView.getSettings().setTextZoom(100);

        return super.createView();
    }

    @Override
    public String getDialogName() {
        return "offerwall";
    }

    @Override
    List<Integer> getManagedViewIdList() {
        // Includes R.id.title because setTitle updates that view while pages load.
        return Arrays.asList(
                R.id.closeBtn,
                R.id.backBtn,
                R.id.npcommon_progress_bar,
                R.id.webViewContainer,
                R.id.title);
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowOfferwall;
    }

    @Override
    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden for every finished page. Redirect pages return early,
                // leaving the back button and shownPage as they were.
                hideProgressbar();
                if (url.contains("redirect_uri")) {
                    return;
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }

                // A URL containing the help URL, for example helpPageUrl + "?lang=ko", sets HELP
                // with a back-arrow icon. Any other URL sets CONTENTS with the question-mark icon.
                if (url.contains(helpPageUrl)) {
                    ((ImageButton) backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
                    shownPage = OFFERWALL_HELP_PAGE;
                } else {
                    ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
                    shownPage = OFFERWALL_CONTENTS_PAGE;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before anything else so the JavaScript interface checks the origin of
                // the page now loading.
                currentPageUrl = url;
                // The title is chosen when loading starts, so it changes before the page has
                // finished.
                if (url.contains(helpPageUrl)) {
                    setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
                } else {
                    setTitle(offerwallTitle);
                }
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    @Override
    void initContent(Dialog dialog) {
        webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);

        ToyLog.d("NXPOfferwallDialog initContent, Dialog dialog : " + dialog);

        // Uses the offerwall layout, whose back button is an ImageButton; onPageFinished and the
        // line below cast it to one.
        dialog.setContentView(R.layout.nxp_offerwall_web);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        title = (TextView) dialog.findViewById(R.id.title);
        closeButton = dialog.findViewById(R.id.closeBtn);
        backButton = dialog.findViewById(R.id.backBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        // May be null if no title argument was passed; setTitle then clears the title text.
        offerwallTitle = getArguments().getString(KEY_OFFERWALL_TITLE);

        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
        helpPageUrl = NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl()
                + "/offerwall/help";

        // Pages reach this object under the JavaScript name "Offerwall", for example
        // Offerwall.CallOnTargetGame(name, packageName).
        currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
    }

    /**
     * On the contents page the back key closes the dialog. On the help page it reloads the main
     * URL, and onPageFinished then switches shownPage back to CONTENTS.
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();
        if (shownPage == OFFERWALL_CONTENTS_PAGE) {
            dismiss();
        } else if (shownPage == OFFERWALL_HELP_PAGE) {
            loadURL(getURL());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads whichever page shownPage says was showing, so a redirect page in progress is
        // replaced by the main URL.
        if (shownPage == OFFERWALL_CONTENTS_PAGE) {
            loadURL(getURL());
        } else if (shownPage == OFFERWALL_HELP_PAGE) {
            loadURL(helpPageUrl);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the orientation saved in newInstance before the base dismissal handling runs.
        getActivity().setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ToyLog.d("NXPOfferwallDialog, onSaveInstanceState");
        // The orientation is copied into the saved state, though onDismiss reads it from the
        // arguments.
        int orientation = getArguments().getInt(KEY_SCREEN_ORIENTATION);
        outState.putInt(KEY_SCREEN_ORIENTATION, orientation);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the contents page the header button opens help. From the help page it
                    // acts like the back key and returns to the main URL.
                    if (shownPage == OFFERWALL_CONTENTS_PAGE) {
                        loadURL(helpPageUrl);
                    } else if (shownPage == OFFERWALL_HELP_PAGE) {
                        onBackPressed();
                    }
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}

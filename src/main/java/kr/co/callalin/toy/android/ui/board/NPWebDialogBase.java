/*
 * Hosts web pages inside a dialog whose layout comes from a subclass. createView calls
 * initContent, which must leave currentWebView set; it then configures that view and loads the URL
 * from webInfo with headers or POST data. A page that opens a new window gets a fresh WebView,
 * which is pushed onto webViewList and shown alone in webViewContainer. Back, the close button and
 * window.close pop that stack until one view remains, then dismiss the dialog. Two JavaScript
 * bridges let pages read device info and pick a gallery image, which is injected back into the
 * page through the shared tagId and currentWebView.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class NPWebDialogBase extends NPDialogBase {

    protected static final String TAG = NPWebDialogBase.class.getSimpleName();
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_WEB_INFO = "web_info";
    protected static final String KEY_URL = "url";
    /**
     * Name under which pages reach NXPMetaInfoInterface; closeWindow and onDestroy remove the
     * bridge by this same name.
     */
    private static final String META_INFO_INTERFACE_NAME = "npaInfo";
    /**
     * Name under which pages reach NXPGalleryInterface; it is removed by name alongside the
     * meta-info bridge.
     */
    private static final String GALLERY_INTERFACE_NAME = "Android";

    protected View backButton;
    protected View closeButton;
    protected NXToyLocaleManager localeManager;
    /**
     * Gates the file chooser and the gallery picker; when false, those paths show the permission
     * toast instead. It starts true.
     */
    protected boolean hasFilePermission = true;
    protected NPCloseListener closeListener;
    /**
     * Set by onReceivedError; once it is set, onPageFinished no longer makes the view visible.
     */
    private boolean webViewErrorFlag;

    /**
     * Set in onDismiss so the gallery bridge, which pages can still call, ignores requests after
     * the dialog closes.
     */
    protected boolean didDismiss = false;
    protected ProgressBar progressBar;
    protected FrameLayout webViewContainer;
    /**
     * Stack of open windows. Index 0 is the main page, and the last entry is the window on screen,
     * which equals currentWebView.
     */
    protected ArrayList<WebView> webViewList;
    protected WebView currentWebView;
    /**
     * Replaced by every initWebView call, so it belongs to the newest WebView; closeWindow casts
     * it to NPWebViewClient.
     */
    private WebViewClient webViewClient;
    /**
     * Also replaced per WebView; callGallery registers its activity result against whichever
     * client is stored here at that moment.
     */
    private NXWebChromeClient webChromeClient;
    protected NXPWebInfo webInfo;
    /**
     * Element id from the last gallery open call; uploadImage writes its hidden inputs into the
     * element with this id.
     */
    protected String tagId;
    /**
     * Consulted by NPWebViewClient for every non-http URL; null or empty means no scheme is
     * handled in-app.
     */
    protected List<NXPWebInfo.NXPSchemeAction> schemeActions;

    /**
     * Ties page window events into the dialog's WebView stack, shows JavaScript dialogs through
     * NXPAlertDialog on some releases, and gates file choosing on hasFilePermission.
     */
    protected class NPChromeClient extends NXWebChromeClient {
        public NPChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onCloseWindow(WebView window) {
            ToyLog.d("============onCloseWindow================");
            // The main page closing itself closes the dialog, as back does on the main page.
            if (webViewList.size() > 1) {
                closeWindow();
            } else {
                dismiss();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The container is emptied so only the new popup is visible; earlier views stay in
            // webViewList, and closeWindow re-adds the previous one. initWebView pushes the new
            // view and makes it current before the transport hands it to WebView, and sendToTarget
            // lets the pending window load into it. On any exception the method returns false, so
            // WebView treats the window as not created.
            try {
                webViewContainer.removeAllViews();
                webViewContainer.setVisibility(View.VISIBLE);

                WebView newWebView = new WebView(getActivity());
                initWebView(newWebView);
                newWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                webViewContainer.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Only when the release string starts with "4." is the alert shown here. Both the
            // button and a cancel confirm the result so the page's script can continue. If the
            // activity is null or finishing, true is returned without showing anything.
            if (Build.VERSION.RELEASE.startsWith("4.")) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return true;
                }
                new NXPAlertDialog.Builder(activity).setMessage(message).setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        result.confirm();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                }).create().show();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Yes confirms and No or a cancel cancels, so the page's confirm() sees true or false
            // respectively.
            if (Build.VERSION.RELEASE.startsWith("4.")) {

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return true;
                }

                new NXPAlertDialog.Builder(activity).setMessage(message).setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        result.confirm();
                    }
                }).setNegativeButton(localeManager.getString(R.string.no), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        result.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).create().show();
                return true;
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The result callback is registered with this client before the chooser starts,
            // because the activity result arrives through NPActivityResultManager and must reach
            // the client holding filePathCallback. Without permission, the method returns false
            // after the toast.
            if (hasFilePermission) {
                registerFileInputResult(NXWebChromeClient.FILE_CHOOSER_REQUEST_CODE, this);
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else {
                showPermissionDenyMsgToast();
            }
            return false;
        }

        @Override
        protected void showFileSelector() {
            // The older chooser path applies the same permission gate and registration as
            // onShowFileChooser.
            if (hasFilePermission) {
                registerFileInputResult(NXWebChromeClient.FILE_CHOOSER_REQUEST_CODE, this);
                super.showFileSelector();
            } else {
                showPermissionDenyMsgToast();
            }
        }
    }

    public abstract String getDialogName();
    /**
     * Builds the layout into the dialog. It runs at creation and again after every configuration
     * change, so it has to assign the view fields each time.
     */
    abstract void initContent(Dialog dialog);
    /**
     * Ids whose view state onConfigurationChanged backs up and restores around initContent; null
     * or empty skips the rebuild entirely.
     */
    abstract List<Integer> getManagedViewIdList();
    /**
     * Its value becomes requestTag in the close result, so onDismiss needs it to be non-null.
     */
    public abstract NXToyRequestTag getRequestTag();

    @Override
    public View createView() {
        Dialog dialog = getDialog();

        // Created before initWebView runs, because initWebView appends every configured view to
        // this list.
        webViewList = new ArrayList<>();

        localeManager = NXToyLocaleManager.getInstance();

        // Order matters: initContent supplies currentWebView, initWebView configures it, and only
        // then does loadURL start loading into it.
        initContent(dialog);
        initWebView(currentWebView);
        loadURL(getURL());

        Window window = dialog.getWindow();
        // Stretches the dialog window to fill the screen in both directions.
        if (window != null) {
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        setHeaderButtonClickListener();
        return getView();
    }

    /**
     * client is the chrome client whose chooser asked, since a popup replaces webChromeClient.
     */
    private void registerFileInputResult(final int requestCode, final NXWebChromeClient client) {
        // The callback handles both request codes used here: the file chooser code, and 10002,
        // which callGallery launches with.
        NPActivityResultManager.getInstance().registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // On Lollipop and later the result goes to the Uri[] callback. Only the intent's
                // data string is used, so at most one file is returned. A cancel or empty result
                // still sends null, so the page's pending input is always answered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (requestCode == NXWebChromeClient.FILE_CHOOSER_REQUEST_CODE && client.getFilePathCallback() != null) {
                        Uri[] result = null;
                        if (resultCode == Activity.RESULT_OK && intent != null) {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                result = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        if (client.getFilePathCallback() != null) {
                            client.getFilePathCallback().onReceiveValue(result);
                            // Cleared after delivery so a later result cannot answer the same
                            // input twice.
                            client.setFilePathCallback(null);
                        }
                    } else if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
                        final Uri result = intent == null ? null : intent.getData();
                        if (result != null) {
                            uploadImage(result);
                        }
                    }
                } else {
                    // Before Lollipop the single-Uri upload message is used; a failed or cancelled
                    // pick delivers null.
                    if (requestCode == NXWebChromeClient.FILE_CHOOSER_REQUEST_CODE) {
                        if (client.getUploadMessage() != null) {
                            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                            client.getUploadMessage().onReceiveValue(result);
                            client.setUploadMessage(null);
                        }
                    } else if (requestCode == 10002) {
                        final Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                        if (result != null) {
                            uploadImage(result);
                        }
                    } else {
                        if (client.getUploadMessage() != null) {
                            client.getUploadMessage().onReceiveValue(null);
                            client.setUploadMessage(null);
                        }
                    }
                }
            }
        });
    }

    private void showPermissionDenyMsgToast(){
        // Produces text in the form "[storage group label] message" from two localized strings.
        String text = String.format("[%s] %s",
                localeManager.getString(R.string.npres_runtime_permission_group_storage), localeManager.getString(R.string.npres_runtime_permission_message_after));
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pops and destroys the top popup, then shows the window beneath it. It expects at least two
     * entries, and onBackPressed and onCloseWindow call it only in that case. Loading about:blank
     * and removing both bridges before destroy stops the closing page from reaching the app.
     */
    protected void closeWindow() {
        try {
            int viewCount = webViewList.size();
            webViewList.remove(viewCount - 1);

            currentWebView.stopLoading();
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();

            // The previous window becomes current again and goes back into the container, which
            // onCreateWindow emptied.
            currentWebView = webViewList.get(webViewList.size() - 1);
            webViewContainer.addView(currentWebView);
            ((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");
            // A load cut off mid-way would otherwise leave the progress bar showing over the
            // restored window.
            hideProgressbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection, host-lookup and unknown errors map to the localized network message. Every other
     * code yields an empty string, which onReceivedError takes as the cue to show the raw
     * description in a dialog instead.
     */
    private String getWebViewClientErrorText(int errorCode) {
        String errorText = "";
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
                errorText = localeManager.getString(R.string.npres_check_network);
                break;
            default:
                break;
        }

        return errorText;
    }

    /**
     * Page history is tried first, then popup closing, then dismissal. For example, with a popup
     * that has no history open over a main page that also has none, the first back closes the
     * popup and the second dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow();
        } else {
            dismiss();
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView(WebView webView) {
        webChromeClient = new NPChromeClient(getActivity());

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets pages open windows, which then arrive at onCreateWindow instead of replacing the
        // current page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP subresources are blocked on HTTPS pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new NXPGalleryInterface(this), GALLERY_INTERFACE_NAME);
        webView.addJavascriptInterface(new NXPMetaInfoInterface(), META_INFO_INTERFACE_NAME);
        webView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webViewList.add(webView);
        currentWebView = webView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Dialog dialog = getDialog();

        if (dialog != null) {
            List<Integer> viewIdList = getManagedViewIdList();
            if (viewIdList == null || viewIdList.size() == 0) {
                return;
            }

            if (webViewContainer != null) {
                // Detaches the WebViews from the old container; they stay alive in webViewList.
                webViewContainer.removeAllViews();
            }

            List<NXPUIBackupUtil.ViewData> viewData = NXPUIBackupUtil.backupViewDataFromDialog(dialog, viewIdList);

            initContent(dialog);

            NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewData);

            setHeaderButtonClickListener();
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////
// Override method
////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        // Stops and destroys every window in the stack, not just the visible one, then empties the
        // stack.
        if (webViewList != null) {
            for (WebView webView : webViewList) {
                webView.stopLoading();
                webView.destroy();
            }
            webViewList.clear();
        }

        if (currentWebView != null) {
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is nulled after one call, so close is reported once per listener.
        // didDismiss is set even without a listener so the gallery bridge stops acting.
        super.onDismiss(dialog);

        if(closeListener != null){
            NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = getDialogName();
            closeResult.requestTag = getRequestTag().getValue();
            closeListener.onClose(closeResult);
            closeListener = null;
        }
        didDismiss = true;
    }

    /**
     * Handles page events for the dialog: progress bar and back-button state, load errors, and
     * routing of non-http URLs.
     */
    public class NPWebViewClient extends WebViewClient {
        private boolean handleURLScheme(String url) {
            if (schemeActions == null || schemeActions.isEmpty() || NXStringUtil.isNull(url)) {
                return false;
            }

            Iterator<NXPWebInfo.NXPSchemeAction> iterator = schemeActions.iterator();
            while (iterator.hasNext()) {
                NXPWebInfo.NXPSchemeAction schemeAction = iterator.next();
                String scheme = schemeAction.getScheme();

                NXPWebSchemeActionListener schemeActionListener = schemeAction.getSchemeActionListener();
                if (NXStringUtil.isNull(scheme) || !url.toLowerCase().startsWith(scheme.toLowerCase()) || schemeActionListener == null) {
                    continue;
                }

                String data = "";
                String[] splitList = url.split("\\?");
                if (splitList.length >= 2) {
                    data = splitList[1];
                }

                ToyLog.d("Call scheme : " + scheme + " / data : " + data + " / action : " + schemeActionListener);
                schemeActionListener.actionPerformed(scheme, data);
                return true;
            }
            return false;
        }

        /**
         * The back button shows whenever a popup is open, since back then closes it, or when the
         * page has history; otherwise it becomes invisible while still taking space.
         */
        public void checkCanGoBack(WebView view, String url) {
            if (backButton != null) {
                if (webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ToyLog.dd("onPageFinished: " + url + " progress: " + view.getProgress());
            // Every finished load re-evaluates the back button that onPageStarted hid.
            hideProgressbar();
            checkCanGoBack(view, url);
            if (!webViewErrorFlag) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ToyLog.dd("onPageStarted: " + url);
            // Hidden during each load so back stays unavailable until onPageFinished decides
            // again.
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }

            // The progress bar is only shown while the hosting activity is still running.
            if (!isNotRunningActivity()) {
                showProgressbar();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgressbar();
            ToyLog.e("onReceivedError", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

            webViewErrorFlag = true;
            if (isNotRunningActivity()) {
                ToyLog.dd("Activity is not running!");
                return;
            }
            final String errorText = getWebViewClientErrorText(errorCode);
            if (NXStringUtil.isNotNull(errorText)) {
                Toast.makeText(applicationContext, errorText, Toast.LENGTH_SHORT).show();
            } else {
                NXPAlertDialog alertDialog = new NXPAlertDialog.Builder(getActivity()).setMessage(description).setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ToyLog.dd("shouldOverrideUrlLoading url :" + url);
            if (url.startsWith("http")) {
                return false;
            } else {
                if (!handleURLScheme(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToyLog.d("startActivity exception:" + e.getMessage());
                    }
                }
                return true;
            }
        }
    }

    protected Map<String, String> getToyHeader() {
        Map<String, String> header = new HashMap<>();
        // Locale code with '_' turned into '-', so "ko_KR" becomes "ko-KR".
        header.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
        header.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());
        return header;
    }

    /**
     * Session identity plus country, language and OS headers sent only for event pages; the OS
     * value reads like "Android_9".
     */
    private Map<String, String> getEventToyHeader() {
        Map<String, String> header = new HashMap<>();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        header.put("x-toy-npsn", String.valueOf(session.getNpsn()));
        header.put("x-toy-nptoken", session.getNptoken());
        header.put("x-toy-npacode", session.getNpaCode());
        header.put("x-toy-country", localeManager.getCountry().getCountryCode());
        header.put("x-toy-language", localeManager.getLocale().getLocaleCode());
        header.put("x-toy-os", "Android_" + android.os.Build.VERSION.RELEASE);
        return header;
    }

    /**
     * Starts from webInfo's headers and, for event pages, adds the session headers, which win on
     * duplicate keys. Returns null when webInfo is null, or when it has no headers and is not an
     * event page.
     */
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = webInfo == null ? null : webInfo.getHeaders();

        if (webInfo != null && webInfo.isEventWeb()) {
            if (headers == null) {
                headers = new HashMap<>();
            }

            Map<String, String> eventHeaders = getEventToyHeader();
            Iterator<Map.Entry<String, String>> iterator = eventHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }

    protected String getPostData(){
        return webInfo == null ? null : webInfo.getPostData();
    }

    protected String getURL(){
        return webInfo == null ? null : webInfo.getUrl();
    }

    protected String getPageServerUrl(){
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
    }

    /**
     * Requires webInfo to be set. Event pages always use GET with the merged headers. Other pages
     * POST non-empty post data as UTF-8 bytes, without headers; otherwise they use GET, with
     * webInfo's headers when there are any.
     */
    protected void loadURL(String url){
        ToyLog.dd("load url:"+url);
        if(webInfo.isEventWeb()){
            currentWebView.loadUrl(url, getHeaders());
        } else {
            if(NXStringUtil.isNotNull(getPostData())) {
                currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));
            } else {
                if(webInfo.getHeaders() == null || webInfo.getHeaders().isEmpty()){
                    currentWebView.loadUrl(url);
                }else {
                    currentWebView.loadUrl(url, webInfo.getHeaders());
                }
            }
        }
    }

    /**
     * Extension point for the per-view client. closeWindow casts the result to NPWebViewClient, so
     * overrides must return that type or a subclass.
     */
    protected WebViewClient getWebViewClient(){
        return new NPWebViewClient();
    }

    protected void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each initContent, since the buttons may be new views; back follows the same
     * path as the hardware back key.
     */
    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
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

////////////////////////////////////////////////////////////////////////////////////////////////
// Common method
////////////////////////////////////////////////////////////////////////////////////////////////

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Read on each non-http navigation, so a new list applies to later links without reloading.
     */
    public void setSchemeActions(List<NXPWebInfo.NXPSchemeAction> schemeActionList){
        this.schemeActions = schemeActionList;
    }

////////////////////////////////////////////////////////////////////////////////////////////////
// Gallery Method
////////////////////////////////////////////////////////////////////////////////////////////////
    private static class NXPGalleryInterface {
        private WeakReference<NPWebDialogBase> ownerDialog;

        public NXPGalleryInterface(NPWebDialogBase webDialog) {
            this.ownerDialog = new WeakReference<>(webDialog);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void open(String tagId) {
            NPWebDialogBase webDialog = ownerDialog.get();
            if(webDialog == null){
                ToyLog.dd("ownerDialog is null");
                return;
            }

            if(webDialog.didDismiss){
                ToyLog.dd("ownerDialog did dismiss");
                return;
            }

            webDialog.callGallery(tagId);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void callGallery(String tagId) {
        if (isNotRunningActivity()) {
            ToyLog.dd("Activity is not running!");
            return;
        }

        if (hasFilePermission) {
            this.tagId = tagId;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            registerFileInputResult(10002, webChromeClient);
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Image"), 10002);
        } else {
            showPermissionDenyMsgToast();
        }
    }

    /**
     * Gives pages a JSON string with the keys os, device and sdk, for example {"os":"Android
     * 9","device":"<model>","sdk":"1.5.10"}.
     */
    private static class NXPMetaInfoInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getMetaInfo() {
            JSONObject retJson = new JSONObject();

            try {
                retJson.put("os", "Android " + android.os.Build.VERSION.RELEASE);
                retJson.put("device", android.os.Build.MODEL);
                retJson.put("sdk", "1.5.10");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retJson.toString();
        }
    }

    /**
     * The file is resolved when the task object is built, on the caller's thread, and read in the
     * background. The resulting javascript: URL runs on the main thread in currentWebView: it uses
     * jQuery to replace the content of the element whose id is tagId with two hidden inputs
     * holding the file data and name, then calls the page's addImage.
     */
    protected void uploadImage(final Uri uri) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            File file = NXFileUtil.uriToFile(getActivity(), uri);

            @Override
            protected String doInBackground(Void... params) {
                final String base64 = NXFileUtil.fileToString(file);
                final String html =
                        "<input id='image' name='image_base64' type='text' style='display:none !important;' value='" + TextUtils.htmlEncode(String.valueOf(base64)) + "' />" +
                        " " +
                        "<input id='image-name' name='image_name' type='text' style='display:none !important;' value='" + TextUtils.htmlEncode(String.valueOf(file.getName())) + "' />";
                return "javascript:$(" + toJsStringLiteral("#" + tagId) + ").html(" +
                        toJsStringLiteral(html) +
                        ");" +
                        "addImage($('#image-name'));";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                currentWebView.loadUrl(result);
            }
        }.execute();
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

}

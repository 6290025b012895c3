/*
 * Single entry point through which the game reaches the SDK; getInstance(activity) must be called
 * first because it sets the application context and remembered Activity that the other methods
 * rely on. Most calls build a request, post it through NXToyRequestPostman and pass the resulting
 * NXToyResult subclass to an NPListener. Sign-in paths write their outcome into the session held
 * by NXToySessionManager, and billing initializes the store lazily before each call. Shared
 * mutable state is the last web dialog, the cached Nexon SN result, the disabled login types and a
 * requestCode-keyed map that links requestPermissions to onRequestPermissionsResult.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.mdev.android.permission.NXPPermission;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetLocatedCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyBannerResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyEnterToyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToySecondPasswordResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.board.NXPCustomWebViewManager;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.request.NXToyPushRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.toy.android.ui.NPViewDialog;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 게임이 SDK를 쓰는 입구. 각 기능은 그 일을 하는 클래스에 넘기고, 결과는 받은 리스너로 알려준다.
 */
public class NPAccount {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NPAccount instance;

    /**
     * Set on every attach and used in place of an Activity by the locale manager, push, SNS and
     * banner calls; null until getInstance has been called once.
     */
    private Context applicationContext;
    /**
     * Weak so the SDK does not keep a destroyed Activity alive; getActivity may therefore return
     * null.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    /**
     * The dialog opened by the latest showWeb call, kept only so closeWeb can dismiss it.
     */
    private NXPWebDialog webDialog;
    /**
     * Latest successful Nexon SN result for this process; getNexonSN reuses it and endSession
     * clears it.
     */
    private NXToyNexonSNResult lastNexonSN;
    /**
     * requestCode mapped to {NXPRequestPermissionInfo, NPRuntimePermissionListener}; a second
     * request with the same code replaces the first one's entry.
     */
    private final Map<Integer, Object[]> pendingPermissions = new HashMap<>();
    /**
     * Login types removed from the selection dialog in login(Activity, NPListener); filled by
     * setDisableLoginTypes.
     */
    private final List<Integer> disabledLoginTypes = new ArrayList<>();

    private NPAccount() { }

    /**
     * 여러 번 불러도 된다. 현재 Activity만 새로 기억하며, 코어가 아직 시작되지 않았을 때만 시작한다.
     */
    public static NPAccount getInstance(Activity activity) {
        // First check without locking; the second check inside the lock stops two threads from
        // each creating an instance.
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        // attach runs on every call, even for an existing instance, so the remembered Activity is
        // always the one passed most recently.
        instance.attach(activity);
        return instance;
    }

    private void attach(Activity activity) {
        // Replaces the previous reference, so calls that later use getActivity act on this
        // Activity.
        activityReference = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
        // Starts the core only when no Application is registered yet, so repeated getInstance
        // calls do not start it again.
        if (NXPApplicationManager.getInstance().getApplication() == null) {
            // The host did not start the SDK through NXPToyApplication.
            NXPApplicationManager.getInstance().onCreate(activity.getApplication());
        }
        // Called on every getInstance, so the provider manager is initialized again with each new
        // Activity.
        NXPProviderManager.getInstance().initialize(activity);
    }

    private static NXToySessionManager sessions() {
        return NXToySessionManager.getInstance();
    }

    /**
     * Shared helper for account-server requests; a null listener is allowed and the result is then
     * dropped.
     */
    private static void post(NXToyAccountRequest request, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Fills the error code and text on the given result and returns that same object, so a typed
     * failure can be built and sent in one expression.
     */
    private static <T extends NXToyResult> T failure(T result, NXToyErrorCode errorCode, String errorText) {
        result.errorCode = errorCode.getCode();
        result.errorText = errorText;
        return result;
    }

    protected Activity getActivity() {
        return activityReference.get();
    }

    // ---------------------------------------------------------------------------------------
    // Web pages
    // ---------------------------------------------------------------------------------------

    @Deprecated
    public void showWeb(Activity activity, String title, String url) {
        // Deprecated overload: wraps title and URL into an NXPWebInfo with no close listener.
        showWeb(activity, new NXPWebInfo.Builder(url).setTitle(title).build(), null);
    }

    @Deprecated
    public void showWeb(Activity activity, String title, String url, String data) {
        // Same as the overload above, but data is sent as POST data when the page loads.
        showWeb(activity, new NXPWebInfo.Builder(url).setTitle(title).setPostData(data).build(), null);
    }

    /**
     * The dialog keeps only a JSON copy of webInfo without its scheme actions; their listeners are handed on here.
     */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener closeListener) {
        // A null webInfo is reported to the close listener as INVALID_ARGS instead of opening
        // anything.
        if (webInfo == null) {
            ToyLog.d("showWeb webInfo is null");
            if (closeListener != null) {
                NXToyCloseResult result = new NXToyCloseResult();
                result.errorCode = NXToyErrorCode.INVALID_ARGS.getCode();
                result.errorText = "webInfo is null";
                closeListener.onClose(result);
            }
            return;
        }
        // The copy passed to the dialog has null scheme actions; they are attached on the next
        // lines through setSchemeActions.
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, new NXPWebInfo(webInfo.getUrl(), webInfo.isFullScreen(),
                webInfo.getTitle(), webInfo.getPostData(), webInfo.isEventWeb(), webInfo.getHeaders(), null));
        dialog.setCloseListener(closeListener);
        dialog.setSchemeActions(webInfo.getSchemeActions());
        dialog.showDialog(activity, NXPWebDialog.TAG);
        // Only the newest dialog is remembered, so closeWeb can close this one but not any dialog
        // opened earlier.
        webDialog = dialog;
    }

    // ---------------------------------------------------------------------------------------
    // Boards and web overlays
    // ---------------------------------------------------------------------------------------

    /**
     * 서버의 기본 URL + path, 그리고 params를 쿼리로 붙인다.
     */
    private static String serverUrl(NXPApplicationConfigInterface.ServerType type, String path, Map<String, ?> params) {
        // The URL is the configured base URL for the server type with path appended, e.g. the Page
        // base plus "/notice".
        Uri.Builder builder = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(type).getUrl() + path).buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // JSON numbers arrive as Doubles; a whole number is written as the game wrote it.
                Object value = param.getValue();
                // A Double passes through BigDecimal so whole numbers and exponents read
                // naturally: 3.0 becomes "3", 2.50 becomes "2.5", 1.0E7 becomes "10000000"; other
                // values use String.valueOf, so null becomes "null".
                builder.appendQueryParameter(param.getKey(), value instanceof Double
                        ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : String.valueOf(value));
            }
        }
        return builder.build().toString();
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Reads the arguments as key/value pairs; the i + 1 bound drops a trailing key with no
        // value, e.g. ("a", 1, "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Keys must be Strings, or the cast throws; a LinkedHashMap keeps argument order,
            // which carries over to the query order in serverUrl.
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private void showPage(Activity activity, String url, String title, NPCloseListener closeListener) {
        // Every fixed page below goes through showWeb with only a URL and a title.
        showWeb(activity, new NXPWebInfo.Builder(url).setTitle(title).build(), closeListener);
    }

    /**
     * 페이지가 닫히면 listener가 그 NXToyCloseResult를 받는다.
     */
    private static NPCloseListener closeTo(final NPListener listener) {
        // A null listener gives a null close listener, so showWeb then reports nothing on close.
        return listener == null ? null : new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                listener.onResult(result);
            }
        };
    }

    public void showNotice(Activity activity) {
        showNotice(activity, null);
    }

    public void showNotice(Activity activity, NPCloseListener closeListener) {
        // The notice page has no query; its title is read from the SDK's current locale, not the
        // device locale.
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/notice", null),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_notice_title), closeListener);
    }

    public void showFAQ(Activity activity) {
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/faq", null),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_faq_title), null);
    }

    public void showForum(Activity activity, int boardId) {
        // boardId becomes a query parameter, e.g. boardId 12 gives "/forum?boardId=12".
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/forum", params("boardId", boardId)),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_forum_title), null);
    }

    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        // The caller's map goes straight into the query, with Double values written as described
        // in serverUrl.
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/help", params),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_help_title), null);
    }

    public void showCustomerService(Activity activity, Map<String, Object> params) {
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/cs", params),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_cs_title), null);
    }

    public void webShop(Activity activity, int shopType, NPListener listener) {
        // The shop type goes in the query, and the listener receives the page's NXToyCloseResult
        // when it closes.
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.WebShop, "/shop", params("type", shopType)),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_webshop_title), closeTo(listener));
    }

    public void showSettlementFund(Activity activity, String itemName, String price, String productId, NPListener listener) {
        // All three values are sent as query parameters; a null one is written as the text "null".
        showPage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/settlement-fund", params("itemName", itemName, "price", price, "productId", productId)),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_settlement_fund_title), closeTo(listener));
    }

    public void showSettlementFund(Activity activity, String price, String productId, NPListener listener) {
        // Passes an empty item name, which still appears in the query as "itemName=".
        showSettlementFund(activity, "", price, productId, listener);
    }

    public void showCustomWeb(Activity activity, Rect margin, NPListener listener) {
        // Custom web view calls are handled by NXPCustomWebViewManager; show, goUrl and close all
        // go to the same manager instance.
        NXPCustomWebViewManager.getInstance().show(activity, margin, listener);
    }

    public void goCustomWebUrl(String url, String data, NPListener listener) {
        NXPCustomWebViewManager.getInstance().goUrl(url, data, listener);
    }

    public void closeCustomWeb(NPListener listener) {
        NXPCustomWebViewManager.getInstance().close(listener);
    }

    /**
     * 서비스 설정(enterToy)이 오퍼월을 켰는지("Y").
     */
    public boolean isAvailableOfferwall() {
        // Case-insensitive, so "y" also counts; any other value, including null, gives false.
        return "Y".equalsIgnoreCase(NXToyCommonPreferenceController.getInstance().getOfferwall());
    }

    public void showOfferwall(Activity activity, NPCloseListener closeListener) {
        // Offerwall dialogs are not stored in webDialog, so closeWeb does not close them.
        NXPOfferwallDialog dialog = NXPOfferwallDialog.newInstance(activity,
                new NXPWebInfo(serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/offerwall", null)),
                NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_offerwall_title));
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, NXPOfferwallDialog.TAG);
    }

    /**
     * 공유 앱을 고르는 화면을 연다. imagePath는 기기의 파일 경로나 URL이다.
     */
    public void commonShare(Activity activity, String subject, String message, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // With no image, a plain text share is sent instead.
        if (NXStringUtil.isNotNull(imagePath)) {
            Uri image = Uri.parse(imagePath);
            intent.putExtra(Intent.EXTRA_STREAM, image.getScheme() == null ? Uri.fromFile(new File(imagePath)) : image);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        // The subject is also used as the chooser title.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void showEventWeb(Activity activity, String url) {
        // Event pages are marked with setEventWeb and have no close listener.
        showWeb(activity, new NXPWebInfo.Builder(url).setEventWeb(true).build(), null);
    }

    /**
     * 마지막으로 연 웹 화면을 닫는다.
     */
    public void closeWeb() {
        if (webDialog != null) {
            // After dismissing, the reference is cleared so a second closeWeb does nothing.
            webDialog.dismiss();
            webDialog = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Logs and analytics
    // ---------------------------------------------------------------------------------------

    public boolean sendErrorLog(int errorCode, String comment) {
        // Each log method returns whatever NXLog reports for that call.
        return NXLog.getInstance().enqueueErrorLog(errorCode, comment);
    }

    public boolean sendStageLog(int stage, String comment) {
        return NXLog.getInstance().enqueueStageLog(stage, comment);
    }

    public boolean sendLog(String type, String logData) {
        return NXLog.getInstance().enqueueLog(type, logData);
    }

    public boolean sendOnlyOnceLog(String type, String logData) {
        return NXLog.getInstance().enqueueLogOnlyOnce(type, logData);
    }

    public boolean sendNXLog(String type, String logData) {
        return NXLog.getInstance().sendNXLog(type, logData);
    }

    public boolean sendFunnel(String type) {
        // The one-argument funnel passes null log data.
        return NXLog.getInstance().sendFunnel(type, null);
    }

    public boolean sendFunnel(String type, String logData) {
        return NXLog.getInstance().sendFunnel(type, logData);
    }

    public void setNexonAnalyticsUserInfo(String accountNo, String sessionId) {
        NXLog.getInstance().setUserInfo(accountNo, sessionId);
    }

    public boolean setNexonAnalyticsUserExtraInfo(String key, String value) {
        return NXLog.getInstance().setUserExtraInfo(key, value);
    }

    public void getAdvertisingId(NPListener listener) {
        // Uses the application context, so this works after the Activity is gone; the listener is
        // called on the main thread.
        NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, listener);
    }

    // ---------------------------------------------------------------------------------------
    // Options, locale and country
    // ---------------------------------------------------------------------------------------

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    public NXLocale.Locale getLocale() {
        return NXToyLocaleManager.getInstance(applicationContext).getLocale();
    }

    public void setLocale(NXLocale.Locale locale) {
        NXToyLocaleManager.getInstance(applicationContext).setLocale(locale);
    }

    public NXLocale.Country getCountry() {
        return NXToyLocaleManager.getInstance(applicationContext).getCountry();
    }

    public void setCountry(NXLocale.Country country) {
        NXToyLocaleManager.getInstance(applicationContext).setCountry(country);
    }

    public String getCountryLetterCode() {
        return getCountry().getCountryCode();
    }

    /**
     * 접속 위치의 국가를 서버에 묻고, 받은 국가를 공통 설정(userCountry)에 저장한다.
     */
    public void loadLocatedCountry(final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetLocatedCountryRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The country is saved only on success, while the listener receives every outcome.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // On success the result is cast to NXToyLocatedCountryResult, so the request
                    // must produce that type.
                    NXToyCommonPreferenceController.getInstance().setInitCountryFlag(((NXToyLocatedCountryResult) result).result.country);
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Account
    // ---------------------------------------------------------------------------------------

    /**
     * 저장된 세션에 토큰이 있으면 화면 없이 그 세션으로, 없으면 로그인 방식을 고르는 화면으로 로그인한다.
     */
    public void login(final Activity activity, final NPListener listener) {
        // Assumes the session manager always returns a session object.
        NXToySession session = sessions().getSession();
        // A stored token short-circuits login: the listener gets npSN, npToken and umKey at once,
        // with no network call and no check of the token.
        if (NXStringUtil.isNotNull(session.getNptoken())) {
            NXToyLoginResult result = new NXToyLoginResult();
            result.result.npSN = session.getNpsn();
            result.result.npToken = session.getNptoken();
            result.result.umKey = session.getUMKey();
            listener.onResult(result);
            return;
        }
        // The default list comes from the common preferences; when it is null, it is passed to the
        // dialog as is.
        List<Integer> loginTypes = NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList();
        if (loginTypes != null) {
            // Removes by value, so each disabled type is dropped wherever it appears in the list.
            loginTypes.removeAll(disabledLoginTypes);
        }
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, loginTypes);
        dialog.setResultListener(new NXPLoginSelectView.NXPLoginButtonClickListener() {
            @Override
            public void onClose() {
                // Closing the selection dialog is reported as LOGIN_USER_CANCELED.
                listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.LOGIN_USER_CANCELED, "user canceled"));
            }

            @Override
            public void onLogin(String loginType) {
                // The dialog gives the type as a string, which is parsed and sent through the
                // single-type login below.
                login(activity, Integer.parseInt(loginType), listener);
            }
        });
        dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
    }

    /**
     * 게임이 끈 로그인 방식. 로그인 방식을 고르는 화면에서 빠진다.
     */
    public void setDisableLoginTypes(int[] loginTypes) {
        // Replaces the whole list each call, so passing an empty array re-enables every type.
        disabledLoginTypes.clear();
        for (int loginType : loginTypes) {
            disabledLoginTypes.add(loginType);
        }
    }

    /**
     * 한 가지 방식으로 로그인한다. 게스트는 이 기기의 uuid로 계정 서버에 로그인한다.
     */
    public void login(Activity activity, int loginType, final NPListener listener) {
        // A guest signs in with npsn "0" and this device's uuid as its id; signIn then records the
        // uuid as the account id.
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
            String uuid = preferences.getUUID();
            signIn(new NXToySignInRequest("0", uuid, null, uuid, preferences.getUUID2(), loginType,
                    new NXToySignInRequestOptionalBody(activity, uuid, null)), loginType, uuid, "", listener);
            return;
        }
        // NXNet login goes through its own web dialog, not an auth plugin.
        if (loginType == NXToyLoginType.LoginTypeNXNet.getValue()) {
            loginNXNet(activity, listener);
            return;
        }
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(loginType);
        // NPNexonCom signs in to the account server and updates the session on its own, so its
        // result goes through nexonComListener rather than signIn.
        if (plugin instanceof NPNexonCom) {
            plugin.login(activity, nexonComListener(listener));
        } else if (plugin != null) {
            loginWithProvider(activity, plugin, loginType, listener);
        } else {
            // A type with no registered plugin is reported as INVALID_ARGS with the type in the
            // text.
            listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.INVALID_ARGS, "login type " + loginType + " is not supported"));
        }
    }

    /**
     * 외부 계정으로 로그인한 뒤 그 회원 아이디와 토큰으로 계정 서버에 로그인한다. 게스트에서 넘어오면 게스트의 npsn을 넘긴다.
     */
    private void loginWithProvider(final Activity activity, NPAuthPlugin plugin, final int loginType, final NPListener listener) {
        plugin.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                // A failing plugin code is converted to the enum error code and sent to the
                // listener with the plugin's message.
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(code), message));
                    return;
                }
                // The plugin returns the member id and access token in extras under "KEY_ID" and
                // "KEY_ACCESSTOKEN".
                signInAs(activity, loginType, extras.getString("KEY_ID"), extras.getString("KEY_ACCESSTOKEN"), listener);
            }
        });
    }

    private void signInAs(Activity activity, int loginType, String memberId, String token, NPListener listener) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        NXToySession session = sessions().getSession();
        // When the current session is a guest, its npsn is sent (e.g. 123 becomes "123") so the
        // server can link the guest account; in any other case "0" is sent.
        String npsn = session.getType() == NXToyLoginType.LoginTypeGuest.getValue() ? String.valueOf(session.getNpsn()) : "0";
        // The token is sent as UTF-8 bytes; a null token stays null.
        signIn(new NXToySignInRequest(npsn, memberId, token == null ? null : token.getBytes(Charset.forName("UTF-8")), preferences.getUUID(),
                preferences.getUUID2(), loginType, new NXToySignInRequestOptionalBody(activity, memberId, null)), loginType, memberId, "", listener);
    }

    /**
     * 넥슨닷넷 웹 로그인 화면이 돌아오며 준 티켓으로 계정 서버에 로그인한다. 뒤로 가거나 티켓 없이 돌아오면 NXNET_USER_CANCELED.
     */
    private void loginNXNet(final Activity activity, final NPListener listener) {
        // The web login is given the game id and a callback URL on the Page server.
        NPNXNetInfo info = new NPNXNetInfo(NXPApplicationConfigManager.getInstance().getGameId(),
                serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/nxnet/callback", null));
        final NPNXNetAuthDialog dialog = new NPNXNetAuthDialog(activity, info);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                // A failing error code, a missing bundle or an empty ticket all end as
                // NXNET_USER_CANCELED, with the dialog's errorDetail as the text.
                if (dialog.errorCode != NXToyErrorCode.SUCCESS.getCode() || dialog.bundle == null
                        || NXStringUtil.isNull(dialog.bundle.getString(NPNXNetAuthDialog.CODE_TICKET))) {
                    listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.NXNET_USER_CANCELED, dialog.errorDetail));
                    return;
                }
                NPNXNetSession nxNetSession = new NPNXNetSession();
                nxNetSession.ticket = dialog.bundle.getString(NPNXNetAuthDialog.CODE_TICKET);
                // The ticket session is stored before signing in, so it is kept even if the
                // account-server sign-in then fails.
                NPNXNetSessionManager.getInstance(applicationContext).setSession(nxNetSession);
                // The ticket is passed as both the member id and the token.
                signInAs(activity, NXToyLoginType.LoginTypeNXNet.getValue(), nxNetSession.ticket, nxNetSession.ticket, listener);
            }
        });
        dialog.show();
    }

    /**
     * 넥슨 계정 아이디와 비밀번호로 화면 없이 로그인한다.
     */
    public void NXLogin(Activity activity, String email, String password, NPListener listener) {
        // Expects the NXCom provider to be registered as an NPNexonCom; anything else fails the
        // cast.
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        // The password goes to the plugin as UTF-8 bytes together with the current session;
        // successes are also stored by keepNexonLogin.
        nexonCom.nexonComLogin(activity, email, password.getBytes(Charset.forName("UTF-8")), sessions().getSession(),
                nexonComListener(keepNexonLogin(nexonCom, email, listener)));
    }

    /**
     * 성공하면 loginByLastNexonSN이 쓰도록 로그인 결과와 계정 아이디를 NPNexonCom.login처럼 남긴다.
     */
    private static NPListener keepNexonLogin(final NPNexonCom nexonCom, final String accountId, final NPListener listener) {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Only successes are kept, so a failed attempt leaves the earlier stored login in
                // place.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The whole result is stored as JSON together with the account id.
                    nexonCom.keepLastLogin(NXJsonUtil.toJsonString(result), accountId);
                }
                // The listener receives the result whatever the outcome.
                listener.onResult(result);
            }
        };
    }

    /**
     * NPNexonCom changed the current session itself; this saves it and hands on the login result.
     */
    private NPAuthListener nexonComListener(final NPListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                // With no extras, a failure is built from the code and message; otherwise the
                // plugin's full login result is parsed from the JSON under KEY_TOY_RESULT.
                NXToyLoginResult result = extras == null ? failure(new NXToyLoginResult(), NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(code), message)
                        : NXJsonUtil.fromObject(extras.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // A success clears any pending recover or resolve data held in the session.
                    sessions().getSession().setTempUserLoginInfo(null);
                }
                // The session is saved after every outcome, since the plugin may have changed it
                // either way.
                sessions().saveSession();
                listener.onResult(result);
            }
        };
    }

    /**
     * Posts a sign-in request and applies the answer to the shared session: on success it stores
     * the new identity; on the two "needs resolution" errors it keeps the credentials so that
     * recoverUser or resolveAlreadyLoginedUser can retry.
     */
    private void signIn(NXToyAccountRequest request, final int loginType, final String id, final String password, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The request must produce an NXToyLoginResult, or the cast fails.
                NXToyLoginResult login = (NXToyLoginResult) result;
                NXToySession session = sessions().getSession();
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
                if (errorCode == NXToyErrorCode.SUCCESS) {
                    session.setNpsn(login.result.npSN);
                    session.setNPToken(login.result.npToken);
                    session.setUMKey(login.result.umKey);
                    // The server's login type wins unless it is 0, e.g. server 0 with guest login
                    // keeps the guest type.
                    session.setType(login.result.loginType != 0 ? login.result.loginType : loginType);
                    session.setAccountId(id);
                    session.setTempUserLoginInfo(null);
                } else if (errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER || errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE) {
                    HashMap<String, Object> tempUserInfo = new HashMap<>();
                    tempUserInfo.put("id", id);
                    tempUserInfo.put("pw", password);
                    tempUserInfo.put("loginType", loginType);
                    tempUserInfo.put("email", id);
                    session.setTempUserLoginInfo(tempUserInfo);
                }
                // The session is written back on every outcome; for other errors it is unchanged.
                sessions().setSession(session);
                listener.onResult(result);
            }
        });
    }

    /**
     * 마지막 넥슨 계정 로그인의 세션을 계정 서버에서 새 토큰으로 이어 받는다.
     */
    public void loginByLastNexonSN(Activity activity, NPListener listener) {
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        // The stored "nxcom" preference is read with an empty default, so no stored login ends in
        // the INVALID_ARGS reply below.
        String cached = nexonCom.getPref().getString("nxcom", "");
        if (NXStringUtil.isNull(cached)) {
            listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.INVALID_ARGS, "no last Nexon sign-in"));
            return;
        }
        // The stored JSON is read back as an NXToyLoginResult, from which the npsn and token are
        // taken.
        NXToyLoginResult last = NXJsonUtil.fromObject(cached, NXToyLoginResult.class);
        NXToySession lastSession = new NXToySession();
        lastSession.setNpsn(last.result.npSN);
        lastSession.setNPToken(last.result.npToken);
        // A separate session object carries the stored npsn and token plus the current session's
        // service id; it is used only for this request.
        lastSession.setServiceId(sessions().getSession().getServiceId());
        // Posts "/sign-in/token" with an empty body; signIn then stores the new session, and
        // keepNexonLogin refreshes the stored login on success.
        signIn(new NXToyAccountRequest(lastSession, "/sign-in/token", new HashMap<String, Object>(), NXToyLoginResult.class),
                NXToyLoginType.LoginTypeNXCom.getValue(), nexonCom.getCachedNexonAccountId(), "",
                keepNexonLogin(nexonCom, nexonCom.getCachedNexonAccountId(), listener));
    }

    /**
     * 로그인 때 서버가 탈퇴 진행 중이라고 한 계정의 탈퇴를 취소하고 로그인한다.
     */
    public void recoverUser(Activity activity, NPListener listener) {
        signInWithTempUserInfo("/sign-in/recover", listener);
    }

    /**
     * 로그인 때 서버가 다른 npsn에 연결돼 있다고 한 계정으로, 그 계정의 npsn에 로그인한다.
     */
    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        signInWithTempUserInfo("/sign-in/resolve", listener);
    }

    private void signInWithTempUserInfo(String path, NPListener listener) {
        Map<String, Object> tempUserLoginInfo = sessions().getSession().getTempUserLoginInfo();
        // Without temporary info from an earlier sign-in error there is nothing to retry, so
        // INVALID_ARGS is returned.
        if (tempUserLoginInfo == null) {
            listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.INVALID_ARGS, "no pending sign-in"));
            return;
        }
        // A copy is sent so the uuid added here is not written into the session's own map.
        Map<String, Object> body = new HashMap<>(tempUserLoginInfo);
        body.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
        // loginType is read as any Number, so it still works if the stored value comes back as a
        // different numeric type.
        int loginType = ((Number) tempUserLoginInfo.get("loginType")).intValue();
        // id and pw are passed on so that, if the retry fails the same way, signIn stores them
        // again.
        signIn(new NXToyAccountRequest(path, body, NXToyLoginResult.class), loginType, (String) tempUserLoginInfo.get("id"), (String) tempUserLoginInfo.get("pw"), listener);
    }

    /**
     * 서비스를 시작하며 서버가 알려주는 서비스 설정을 공통 설정에 저장한다.
     */
    public void enterToy(Activity activity, final NPListener listener) {
        // listener must not be null; it receives the result on every outcome.
        post(new NXToyAccountRequest("/service/enter", new HashMap<String, Object>(), NXToyEnterToyResult.class), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Every service setting from the answer is copied into the common preferences,
                    // where later calls such as isAvailableOfferwall and showEndingBanner read
                    // them.
                    NXToyEnterToyResult.ResultSet service = ((NXToyEnterToyResult) result).result;
                    NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
                    preferences.setServiceTitle(service.serviceTitle);
                    preferences.setCustomerService(service.customerService);
                    preferences.setEndingBanner(service.endingBanner);
                    preferences.setOfferwall(service.offerwall);
                    preferences.setUseMemberships(NXJsonUtil.toJsonString(service.useMemberships));
                    preferences.setTermsApiVer(service.termsApiVer);
                    preferences.setPolicyApiVer(service.policyApiVer);
                    preferences.setIsTermsOfAgree(service.isTermsOfAgree);
                    preferences.setLoginUIType(service.loginUIType);
                    preferences.setUseTPA(service.useTPA);
                    // The base plate is stored under the current app id.
                    preferences.setBasePlate(preferences.getAppId(), service.basePlate);
                    preferences.setServiceClientId(service.serviceClientId);
                    // A successful enter also removes any saved maintenance result.
                    preferences.removeMaintenanceEnterToyResultInfo();
                }
                listener.onResult(result);
            }
        });
    }

    /**
     * 계정 서버의 세션을 끝내고, 서버의 답과 상관없이 이 기기의 세션과 로그인 플러그인을 정리한다.
     */
    public void logout(final NPListener listener) {
        post(new NXToyAccountRequest("/sign-out", new HashMap<String, Object>(), NXToyResult.class), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The local session is ended even if the server rejected the sign-out or could not
                // be reached.
                endSession();
                listener.onResult(result);
            }
        });
    }

    /**
     * 서비스에서 탈퇴한다. 서버가 받아들이면 이 기기의 세션을 정리한다.
     */
    public void unregisterService(final NPListener listener) {
        post(new NXToyAccountRequest("/withdraw", new HashMap<String, Object>(), NXToyResult.class), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Unlike logout, the local session is kept when the server refuses the withdrawal.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    endSession();
                }
                listener.onResult(result);
            }
        });
    }

    private void endSession() {
        // The plugin is looked up before removeSession because the type comes from the session
        // being removed.
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(sessions().getSession().getType());
        sessions().removeSession();
        // Clears the cached Nexon SN so the next account cannot receive it.
        lastNexonSN = null;
        if (plugin != null) {
            // The plugin logout result is not waited for.
            plugin.logout(applicationContext, null);
        }
    }

    public void getUserInfo(NPListener listener) {
        post(new NXToyAccountRequest("/user/info", new HashMap<String, Object>(), NXToyUserInfoResult.class), listener);
    }

    public void getServiceInfo(NPListener listener) {
        post(new NXToyAccountRequest("/service/info", new HashMap<String, Object>(), NXToyServiceInfoResult.class), listener);
    }

    public int getLoginType() {
        // Returns the type from the current session, e.g. the guest type after a guest login.
        return sessions().getSession().getType();
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }

    /**
     * 세션이 더 이상 유효하지 않다는 에러인지. 이때 게임은 다시 로그인해야 한다.
     */
    public boolean isAuthCrashError(int errorCode) {
        // Only INVALID_SESSION counts; any other code returns false.
        return errorCode == NXToyErrorCode.INVALID_SESSION.getCode();
    }

    // ---------------------------------------------------------------------------------------
    // Game platform
    // ---------------------------------------------------------------------------------------

    private static NXPGameCenterManager gameCenter() {
        // All game platform calls below go to this single NXPGameCenterManager instance.
        return NXPGameCenterManager.getInstance();
    }

    public void connectGamePlatform(Activity activity, NPListener listener) {
        gameCenter().connect(activity, listener);
    }

    public void disconnectGamePlatform(Activity activity, NPListener listener) {
        // Only the listener is passed on; the Activity is not used for disconnecting.
        gameCenter().disconnect(listener);
    }

    public void logoutGamePlatform(NPListener listener) {
        // Uses the Activity remembered by getInstance, which may be null once it has been
        // collected.
        gameCenter().logout(getActivity(), listener);
    }

    public boolean isEnableGamePlatform() {
        return gameCenter().isConnected();
    }

    public void getPlayerStats(boolean forceReload, NPListener listener) {
        gameCenter().getPlayerStats(forceReload, listener);
    }

    public void incrementAchievement(Activity activity, String achievementId, int steps) {
        gameCenter().incrementAchievement(activity, achievementId, steps);
    }

    public void incrementAchievementImmediate(Activity activity, String achievementId, int steps, NPListener listener) {
        gameCenter().incrementAchievementImmediate(activity, achievementId, steps, listener);
    }

    public void setStepsAchievement(Activity activity, String achievementId, int steps) {
        gameCenter().setStepsAchievement(activity, achievementId, steps);
    }

    public void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPListener listener) {
        gameCenter().setStepsAchievementImmediate(activity, achievementId, steps, listener);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        gameCenter().unlockAchievement(activity, achievementId);
    }

    public void unlockAchievementImmediate(Activity activity, String achievementId, NPListener listener) {
        gameCenter().unlockAchievementImmediate(activity, achievementId, listener);
    }

    public void loadAchievementData(Activity activity, boolean forceReload, NPListener listener) {
        gameCenter().loadAchievementData(activity, forceReload, listener);
    }

    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection, NPListener listener) {
        gameCenter().loadCurrentPlayerLeaderboardScore(activity, leaderboardId, timeSpan, collection, listener);
    }

    public void submitScore(Activity activity, String leaderboardId, long score) {
        gameCenter().submitScore(activity, leaderboardId, score);
    }

    public void submitScoreImmediate(Activity activity, String leaderboardId, long score, NPListener listener) {
        gameCenter().submitScoreImmediate(activity, leaderboardId, score, listener);
    }

    public void showAchievement(Activity activity, NPListener listener) {
        gameCenter().showAchievement(activity, listener);
    }

    public void showAllLeaderBoard(Activity activity, NPListener listener) {
        gameCenter().showAllLeaderBoard(activity, listener);
    }

    public void showLeaderBoard(Activity activity, String leaderboardId, NPListener listener) {
        gameCenter().showLeaderBoard(activity, leaderboardId, listener);
    }

    public void screenCapture(Activity activity, NPListener listener) {
        gameCenter().screenCapture(activity, listener);
    }

    // ---------------------------------------------------------------------------------------
    // SNS
    // ---------------------------------------------------------------------------------------

    private static NXToySnsResult snsResult(int loginType, int code, String message, Bundle extras) {
        // Builds an SNS result from a raw plugin answer: the code and message become the error
        // fields, and every entry in extras is copied into data under the same key.
        NXToySnsResult result = new NXToySnsResult();
        result.errorCode = code;
        result.errorText = message;
        result.result.loginType = loginType;
        if (extras != null) {
            for (String key : extras.keySet()) {
                result.result.data.put(key, extras.get(key));
            }
        }
        return result;
    }

    /**
     * Adapts plugin callbacks to NPListener; a null listener is allowed and the answer is then
     * dropped.
     */
    private static NPAuthListener snsListener(final int loginType, final NPListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                if (listener != null) {
                    listener.onResult(snsResult(loginType, code, message, extras));
                }
            }
        };
    }

    /**
     * 등록된 플러그인, 없으면 listener에 INVALID_ARGS를 알리고 null.
     */
    private static NPAuthPlugin snsPlugin(int snsType, NPListener listener) {
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(snsType);
        // Missing plugins are reported right away as INVALID_ARGS; callers must return on null so
        // the listener is not called twice.
        if (plugin == null && listener != null) {
            listener.onResult(snsResult(snsType, NXToyErrorCode.INVALID_ARGS.getCode(), "sns type " + snsType + " is not supported", null));
        }
        return plugin;
    }

    /**
     * 외부 계정에 로그인해 지금 계정에 연결한다. 게스트는 설정이 허용할 때만 연결할 수 있다.
     */
    public void snsConnect(Activity activity, final int snsType, final NPListener listener) {
        // A guest may connect an SNS account only when the application config allows it.
        if (getLoginType() == NXToyLoginType.LoginTypeGuest.getValue() && !NXPApplicationConfigManager.getInstance().isSupportSnsConnectWithGuest()) {
            listener.onResult(snsResult(snsType, NXToyErrorCode.INVALID_ARGS.getCode(), "guests cannot connect an sns account", null));
            return;
        }
        NPAuthPlugin plugin = snsPlugin(snsType, listener);
        if (plugin == null) {
            return;
        }
        plugin.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                // A failure from the plugin's login is passed on without contacting the account
                // server.
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(snsResult(snsType, code, message, extras));
                    return;
                }
                // The SNS login type, member id and access token from the plugin are posted to
                // "/sns/connect".
                post(new NXToyAccountRequest("/sns/connect", params("loginType", snsType, "memberId", extras.getString("KEY_ID"),
                        "accessToken", extras.getString("KEY_ACCESSTOKEN")), NXToySnsResult.class), new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // The session's SNS flag is set only once the server accepts the
                            // connection.
                            sessions().setSnsEnable(snsType, true);
                        }
                        ((NXToySnsResult) result).result.loginType = snsType;
                        // The result's loginType has been set to the requested SNS type before it
                        // is returned, whatever the outcome.
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    public void snsDisconnect(Activity activity, final int snsType, final NPListener listener) {
        final NPAuthPlugin plugin = snsPlugin(snsType, listener);
        if (plugin == null) {
            return;
        }
        // The server is told first; the local flag is cleared and the plugin logged out only if it
        // accepts.
        post(new NXToyAccountRequest("/sns/disconnect", params("loginType", snsType), NXToySnsResult.class), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    sessions().setSnsEnable(snsType, false);
                    plugin.logout(applicationContext, null);
                }
                ((NXToySnsResult) result).result.loginType = snsType;
                listener.onResult(result);
            }
        });
    }

    /**
     * 계정 서버가 아는 연결 상태(data: 로그인 방식 → true)를 받아 이 기기의 연결 표시도 맞춘다.
     */
    public void getSnsConnectionStatus(Activity activity, final NPListener listener) {
        post(new NXToyAccountRequest("/sns/status", new HashMap<String, Object>(), NXToySnsResult.class), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // All flags are cleared first, so a type missing from the answer ends up
                    // disabled.
                    sessions().snsAllDisable();
                    for (String snsType : ((NXToySnsResult) result).result.data.keySet()) {
                        // Each key in data is a login type written as a decimal string; a
                        // non-numeric key makes parseInt throw.
                        sessions().setSnsEnable(Integer.parseInt(snsType), true);
                    }
                }
                listener.onResult(result);
            }
        });
    }

    /**
     * 연결된 외부 계정마다 토큰(data: 로그인 방식 → 토큰).
     */
    public void getSnsTokenList(Activity activity, final NPListener listener) {
        final NXToySnsResult result = new NXToySnsResult();
        final List<NPAuthPlugin> connected = new ArrayList<>();
        final List<Integer> connectedTypes = new ArrayList<>();
        // A type is included only if a plugin is registered for it and the session has it flagged
        // as connected.
        for (NXToyLoginType type : NXToyLoginType.values()) {
            NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(type.getValue());
            if (plugin != null && sessions().getSnsEnable(type.getValue())) {
                connected.add(plugin);
                connectedTypes.add(type.getValue());
            }
        }
        // The counter is held in an array so the anonymous callbacks can decrement it; with no
        // connected types the empty result is returned at once and the loop below never runs.
        final int[] pending = {connected.size()};
        if (pending[0] == 0) {
            listener.onResult(result);
        }
        for (int i = 0; i < connected.size(); i++) {
            final String key = String.valueOf(connectedTypes.get(i));
            connected.get(i).getAccessToken(applicationContext, new NPAuthListener() {
                @Override
                public void onResult(int code, String message, Bundle extras) {
                    if (code == NXToyErrorCode.SUCCESS.getCode()) {
                        // A failed token fetch is left out of data but still counts toward
                        // completion.
                        result.result.data.put(key, extras.getString("KEY_ACCESSTOKEN"));
                    }
                    // The listener is called once, by the last callback to arrive, with whatever
                    // tokens were collected.
                    if (--pending[0] == 0) {
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    public void getSnsUserInfo(int snsType, Activity activity, NPListener listener) {
        NPAuthPlugin plugin = snsPlugin(snsType, listener);
        if (plugin != null) {
            plugin.getUserInfo(applicationContext, snsListener(snsType, listener));
        }
    }

    public void getFriends(int count, String cursor, NPListener listener) {
        // Uses the current login type as the SNS type.
        getFriends(count, getLoginType(), cursor, listener);
    }

    /**
     * cursor(앞 페이지가 준 "nextCursor", 처음에는 빈 값)부터 count명. data의 "friends"와 "nextCursor".
     */
    public void getFriends(final int count, final int snsType, String cursor, final NPListener listener) {
        NPAuthPlugin plugin = snsPlugin(snsType, listener);
        if (plugin == null) {
            return;
        }
        // The cursor is a start index, e.g. count 10 over 25 friends: "" gives 0–9 with nextCursor
        // "10", then "10" gives 10–19 with "20", then "20" gives 20–24 with "".
        final int from = NXStringUtil.isNull(cursor) ? 0 : Integer.parseInt(cursor);
        // The plugin receives true only for the first page.
        plugin.getFriends(applicationContext, from == 0, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String message, boolean hasNext, List<String> friends) {
                NXToySnsResult result = snsResult(snsType, code, message, null);
                if (friends != null) {
                    // to is capped at the list size, so the last page can be shorter than count.
                    int to = Math.min(friends.size(), from + count);
                    // min(from, to) keeps a cursor past the end valid: from 30 over 25 friends
                    // gives subList(25, 25), an empty page.
                    result.result.data.put("friends", new ArrayList<>(friends.subList(Math.min(from, to), to)));
                    // An empty nextCursor means there is nothing after this page.
                    result.result.data.put("nextCursor", to < friends.size() ? String.valueOf(to) : "");
                }
                listener.onResult(result);
            }
        });
    }

    public void getNexonSN(Activity activity, NPListener listener) {
        getNexonSN(activity, false, listener);
    }

    /**
     * isRefresh가 아니면 이번 실행에서 받은 Nexon SN을 다시 쓰고, 아니면 Nexon SN 화면을 연다.
     */
    public void getNexonSN(Activity activity, boolean isRefresh, final NPListener listener) {
        // Without refresh, the SN cached during this run is returned without opening any screen.
        if (!isRefresh && lastNexonSN != null) {
            listener.onResult(lastNexonSN);
            return;
        }
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        // The plugin receives the current session as JSON.
        nexonCom.setExtraData(NXJsonUtil.toJsonString(sessions().getSession()));
        nexonCom.getNexonSN(activity, keepNexonSN(listener));
    }

    private NPListener keepNexonSN(final NPListener listener) {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Only a success is cached, so a failure does not replace a good earlier
                    // value.
                    lastNexonSN = (NXToyNexonSNResult) result;
                }
                listener.onResult(result);
            }
        };
    }

    /**
     * 네이버 채널 계정으로 Nexon SN을 받는다.
     */
    public void getNexonSNByNaverChannel(Activity activity, final NPListener listener) {
        // Expects the Naver channel provider to be registered as an NPNaverChannel; anything else
        // fails the cast.
        NPNaverChannel naver = (NPNaverChannel) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNaverChannel.getValue());
        final NPListener keep = keepNexonSN(listener);
        naver.signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                // After the channel sign-in, the membership id and channel access token are posted
                // to get the SN; the third argument is null.
                NXToyRequestPostman.getInstance().postRequest(new NXToyGetNexonSNByMembershipIdRequest(info.getLoginType(), info.getId(), null, info.getNaverAccessToken()),
                        new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        NXToyGetNexonSNByMembershipIdResult membership = (NXToyGetNexonSNByMembershipIdResult) result;
                        // The membership answer is rebuilt as an NXToyNexonSNResult with the same
                        // error fields and the GetNexonSN tag, so callers get the same type as
                        // getNexonSN.
                        NXToyNexonSNResult nexonSN = new NXToyNexonSNResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.GetNexonSN.getValue());
                        nexonSN.result.nexonSNString = membership.result.nexonSN;
                        nexonSN.result.memSNUuid = membership.result.memSNUuid;
                        if (NXStringUtil.isNotNull(membership.result.nexonSN)) {
                            // The numeric SN is set only when the string is non-empty; a
                            // non-numeric string makes parseLong throw.
                            nexonSN.result.nexonSN = Long.parseLong(membership.result.nexonSN);
                        }
                        // Goes through keep so a success is cached like any other getNexonSN
                        // result.
                        keep.onResult(nexonSN);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                // Sign-in failures skip keep, so nothing is cached; the message is used as both
                // text and detail.
                listener.onResult(new NXToyNexonSNResult(code, message, message, NXToyRequestTag.GetNexonSN.getValue()));
            }
        });
    }

    /**
     * 게임이 받은 카카오 회원 아이디와 액세스 토큰으로 계정 서버에 로그인한다.
     */
    public void loginForKakao(Activity activity, String kakaoId, String accessToken, NPListener listener) {
        // The game supplies the id and token itself; they go through the same account-server
        // sign-in as any other provider.
        signInAs(activity, NXToyLoginType.LoginTypeKakao.getValue(), kakaoId, accessToken, listener);
    }

    // ---------------------------------------------------------------------------------------
    // Facebook
    // ---------------------------------------------------------------------------------------

    private static NPFacebook facebook() {
        // Every Facebook call below goes through this cast, so the provider must be registered as
        // NPFacebook.
        return (NPFacebook) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeFaceBook.getValue());
    }

    /**
     * Turns a flat JSON object into a Bundle of strings; null or empty JSON gives an empty Bundle,
     * and a null value becomes the text "null".
     */
    private static Bundle toBundle(String json) {
        Bundle bundle = new Bundle();
        if (NXStringUtil.isNotNull(json)) {
            Map<?, ?> values = NXJsonUtil.fromObject(json, Map.class);
            for (Map.Entry<?, ?> value : values.entrySet()) {
                bundle.putString(String.valueOf(value.getKey()), String.valueOf(value.getValue()));
            }
        }
        return bundle;
    }

    public void fbActivateApp() {
        facebook().activateApp();
    }

    public void fbDeactivateApp() {
        facebook().deactivateApp();
    }

    public void fbSetIsDebugEnabled(boolean enabled) {
        facebook().setIsDebugEnabled(enabled);
    }

    public void fbAddPermission(Activity activity, List<String> permissions, int shareType, NPListener listener) {
        // A null permission list is sent as an empty list.
        facebook().addPermissions(activity, permissions == null ? new ArrayList<String>() : permissions, shareType,
                snsListener(NXToyLoginType.LoginTypeFaceBook.getValue(), listener));
    }

    public void fbFetchDeferredAppLink(Activity activity, NPListener listener) {
        facebook().fetchDeferredAppLink(activity, snsListener(NXToyLoginType.LoginTypeFaceBook.getValue(), listener));
    }

    public void fbGetFriends(int count, NPListener listener) {
        // A null cursor starts from the first page.
        getFriends(count, NXToyLoginType.LoginTypeFaceBook.getValue(), null, listener);
    }

    public void fbLogEvent(String eventName) {
        // Passes null so the event has no value to sum.
        facebook().logEvent(eventName, null, new Bundle());
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        facebook().logEvent(eventName, valueToSum, new Bundle());
    }

    public void fbLogEvent(String eventName, double valueToSum, String parametersJson) {
        facebook().logEvent(eventName, valueToSum, toBundle(parametersJson));
    }

    public void fbLogEvent(String eventName, String parametersJson) {
        facebook().logEvent(eventName, null, toBundle(parametersJson));
    }

    public void fbLogPurchase(double amount, String currency, String parametersJson) {
        facebook().logPurchase(amount, currency, toBundle(parametersJson));
    }

    public void fbShare(Activity activity, String subject, String message, String imagePath, String landingUrl, NPListener listener) {
        facebook().share(activity, subject, message, imagePath, landingUrl, snsListener(NXToyLoginType.LoginTypeFaceBook.getValue(), listener));
    }

    // ---------------------------------------------------------------------------------------
    // Billing
    // ---------------------------------------------------------------------------------------

    /**
     * 스토어가 아직 초기화되지 않았으면 설정의 스토어 클라이언트 아이디로 초기화한 뒤 next를 실행한다.
     * 초기화에 실패하면 listener가 그 에러를 받는다.
     */
    private void withStore(final NPListener listener, final Runnable next) {
        // Later calls skip initialization once the store reports it is ready.
        if (NexonStore.isInitialized()) {
            next.run();
            return;
        }
        NexonStore.initialize(NXPApplicationConfigManager.getInstance().getStoreClientId(), applicationContext, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                // A null error means success; otherwise the store's code, message and description
                // go to the listener and next never runs.
                if (error == null) {
                    next.run();
                } else {
                    NXToyBillingResult result = new NXToyBillingResult();
                    result.errorCode = error.code;
                    result.errorText = error.message;
                    result.errorDetail = error.description;
                    listener.onResult(result);
                }
            }
        });
    }

    private static NXToyBillingTransaction toBillingTransaction(Transaction transaction) {
        NXToyBillingTransaction billingTransaction = new NXToyBillingTransaction();
        // The store's state is mapped to the SDK's state by numeric value.
        billingTransaction.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
        billingTransaction.productId = transaction.getProductId();
        billingTransaction.stampId = transaction.getStampId();
        billingTransaction.stampToken = transaction.getStampToken();
        billingTransaction.servicePayload = transaction.getServicePayloadString();
        // Error fields are copied only when the transaction has an error; otherwise they keep
        // their defaults.
        if (transaction.getError() != null) {
            billingTransaction.error.code = transaction.getError().code;
            billingTransaction.error.text = transaction.getError().message;
            billingTransaction.error.detail = transaction.getError().description;
        }
        return billingTransaction;
    }

    /**
     * The listener's result carries the transaction; its error code is the transaction's.
     */
    private static NXToyBillingResult transactionResult(Transaction transaction) {
        NXToyBillingResult result = new NXToyBillingResult();
        result.result.transaction = toBillingTransaction(transaction);
        // Without a transaction error the result keeps its default error code.
        if (transaction.getError() != null) {
            result.errorCode = transaction.getError().code;
            result.errorText = transaction.getError().message;
            result.errorDetail = transaction.getError().description;
        }
        return result;
    }

    private static String billingUserId() {
        // The signed-in npsn is the billing user id, so payment and restore must run after login.
        return String.valueOf(sessions().getSession().getNpsn());
    }

    public void billingPayment(final NXPPaymentInfo paymentInfo, final Activity activity, final NPListener listener) {
        withStore(listener, new Runnable() {
            @Override
            public void run() {
                // The payment info is turned into the store's form with the current npsn attached.
                Billing.requestPayment(paymentInfo.toPaymentInfo(billingUserId()), activity, new Billing.RequestPaymentCallback() {
                    @Override
                    public void onRequestPaymentCompleted(Transaction transaction) {
                        listener.onResult(transactionResult(transaction));
                    }
                });
            }
        });
    }

    /**
     * 서버 없이 결제한 게임이 아이템을 지급한 뒤 그 스탬프 토큰으로 결제를 마무리한다.
     */
    public void billingFinishForServerless(final String stampToken, final NPListener listener) {
        withStore(listener, new Runnable() {
            @Override
            public void run() {
                Billing.finish(stampToken, new Billing.FinishCallback() {
                    @Override
                    public void onFinished(Transaction transaction) {
                        listener.onResult(transactionResult(transaction));
                    }
                });
            }
        });
    }

    public void billingRequestProducts(final List<String> productIds, final NPListener listener) {
        withStore(listener, new Runnable() {
            @Override
            public void run() {
                Billing.requestProducts(productIds, new Billing.RequestProductsCallback() {
                    @Override
                    public void onRequestProductsCompleted(List<Product> productList, Error error) {
                        NXToyBillingResult result = new NXToyBillingResult();
                        // Products are added even when an error is also reported, so callers may
                        // get a partial list together with an error.
                        for (Product product : productList) {
                            NXToyBillingResult.Product item = new NXToyBillingResult.Product();
                            item.productId = product.getProductId();
                            item.title = product.getLocalizedTitle();
                            item.price = product.getLocalizedPrice();
                            item.priceAmountMicros = product.getPriceAmountMicros();
                            item.priceCurrencyCode = product.getPriceCurrencyCode();
                            item.isValid = product.isValid();
                            result.result.products.add(item);
                        }
                        if (error != null) {
                            result.errorCode = error.code;
                            result.errorText = error.message;
                            result.errorDetail = error.description;
                        }
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 로그인한 사용자가 결제하고 마무리하지 않은 트랜잭션을 새 스탬프 토큰과 함께 돌려받는다.
     */
    public void billingRestore(final Activity activity, final boolean showProgress, final NPListener listener) {
        withStore(listener, new Runnable() {
            @Override
            public void run() {
                // Restores the transactions belonging to the current npsn.
                Billing.restore(activity, showProgress, billingUserId(), new Billing.RestoreCallback() {
                    @Override
                    public void onRestored(List<Transaction> transactionList) {
                        NXToyBillingResult result = new NXToyBillingResult();
                        for (Transaction transaction : transactionList) {
                            result.result.transactions.add(toBillingTransaction(transaction));
                        }
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    public void billingRestore(NPListener listener) {
        // Uses the remembered Activity and shows no progress.
        billingRestore(getActivity(), false, listener);
    }

    // ---------------------------------------------------------------------------------------
    // Push
    // ---------------------------------------------------------------------------------------

    public void gcmInit(Activity activity, NPGCMListener listener, boolean cancelable, String senderId) {
        new NPFcmUtil().initializeFCM(activity, listener, cancelable, senderId);
    }

    /**
     * 초기화에 성공하면 tokenListener가 이 기기의 푸시 토큰을 받는다.
     */
    public void gcmInit(final Activity activity, final NXPPushTokenListener tokenListener, final NPGCMListener listener, boolean cancelable, String senderId) {
        // Kept in a final local so the callback can read the registration token from the same
        // helper.
        final NPFcmUtil fcmUtil = new NPFcmUtil();
        fcmUtil.initializeFCM(activity, new NPGCMListener() {
            @Override
            public void onResult(int result) {
                if (result == NXToyErrorCode.SUCCESS.getCode() && tokenListener != null) {
                    // The token is read and passed on only after a successful setup and only when
                    // a token listener was given.
                    tokenListener.onPushToken(fcmUtil.getRegistrationToken(applicationContext));
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, cancelable, senderId);
    }

    private static void postPush(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyPushRequest(path, body, resultClass), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 이 기기의 푸시 토큰을 로그인한 사용자에게 등록한다.
     */
    public void registerPush(NPListener listener) {
        // The device's current registration token is sent as "token".
        postPush("/token/register", params("token", new NPFcmUtil().getRegistrationToken(applicationContext)), NXToyOnPushResult.class, listener);
    }

    public void unregisterPush(NPListener listener) {
        postPush("/token/unregister", params("token", new NPFcmUtil().getRegistrationToken(applicationContext)), NXToyOffPushResult.class, listener);
    }

    /**
     * agreement 1이면 푸시를 받고 0이면 받지 않는다. 결과는 켜짐이면 NXToyOnPushResult, 꺼짐이면 NXToyOffPushResult다.
     */
    public void setPushAgreement(final int agreement, final NPListener listener) {
        // Only 1 counts as agreement: 0, 2 or any other value turns push off, yet the raw value is
        // what is saved below.
        setAgreement("push", agreement == 1, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The preference changes only when the server accepts.
                    NXToyCommonPreferenceController.getInstance().setPushAgree(agreement);
                }
                listener.onResult(result);
            }
        });
    }

    private static void setAgreement(String type, boolean agree, NPListener listener) {
        // The result class follows the agreement, e.g. true gives NXToyOnPushResult.
        postPush("/agreement", params("type", type, "agree", agree), agree ? NXToyOnPushResult.class : NXToyOffPushResult.class, listener);
    }

    public void getPushPolicy(NPListener listener) {
        postPush("/policy", new HashMap<String, Object>(), NXToyPushStatusResult.class, listener);
    }

    public void setPushPolicy(final NXPPushPolicies policies, final NPListener listener) {
        // Null policies are sent as a null "policies" value; on success the whole policies object
        // is stored as JSON.
        postPush("/policy/set", params("policies", policies == null ? null : policies.policies), NXToyPushStatusResult.class, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyCommonPreferenceController.getInstance().setPushPolicies(NXJsonUtil.toJsonString(policies));
                }
                listener.onResult(result);
            }
        });
    }

    /**
     * 문자 수신 동의 여부(pushStatus 1 켜짐, 0 꺼짐).
     */
    public void getSmsEnabled(Activity activity, NPListener listener) {
        postPush("/status", params("type", "sms"), NXToyPushStatusResult.class, listener);
    }

    public void showPushNSmsSetting(Activity activity, NPListener listener) {
        // This menu shows three switches, while showPushMenu below shows only "push" and "night".
        showPushSetting(activity, Arrays.asList("push", "night", "sms"), listener);
    }

    public void showPushMenu(Activity activity, NPListener listener) {
        showPushSetting(activity, Arrays.asList("push", "night"), listener);
    }

    /**
     * 서버의 현재 값으로 설정 화면을 열고, 스위치를 바꿀 때마다 서버에 알린 뒤 listener에 결과를 준다.
     */
    private void showPushSetting(final Activity activity, final List<String> items, final NPListener listener) {
        // Each item's status is requested in parallel; checked[i] holds item i's state.
        final boolean[] checked = new boolean[items.size()];
        final int[] pending = {items.size()};
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            postPush("/status", params("type", items.get(i)), NXToyPushStatusResult.class, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // A status of 1 means on and any other value means off.
                    checked[index] = ((NXToyPushStatusResult) result).result.pushStatus == 1;
                    if (--pending[0] == 0) {
                        // The dialog opens once, after the last status answer arrives.
                        openPushSetting(activity, items, checked, listener);
                    }
                }
            });
        }
    }

    private void openPushSetting(Activity activity, List<String> items, boolean[] checked, final NPListener listener) {
        NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
        ArrayList<String> labels = new ArrayList<>();
        for (String item : items) {
            // "push" and "night" get their own labels; any other item is labelled as SMS.
            labels.add(locale.getString(item.equals("push") ? R.string.nppush_push : item.equals("night") ? R.string.nppush_night : R.string.nppush_sms));
        }
        NXPPushSettingDialog dialog = NXPPushSettingDialog.newInstance(activity, new ArrayList<>(items), labels, checked);
        dialog.setSwitchListener(new NXPPushSettingDialog.SwitchListener() {
            @Override
            public void onSwitched(String item, boolean on, CompoundButton button) {
                // Each toggle posts its agreement and passes that result to the listener; the
                // dialog stays open.
                setAgreement(item, on, listener);
            }
        });
        dialog.showDialog(activity, NXPPushSettingDialog.TAG);
    }

    // ---------------------------------------------------------------------------------------
    // Banners, promotions and plates
    // ---------------------------------------------------------------------------------------

    /** The game-info plate; every other plate type is a page of the Page server. */
    public static final int PLATE_TYPE_GAME_INFO = 1;
    /**
     * URLs starting with this prefix from plate pages are routed to the plate listener instead of
     * loading.
     */
    private static final String PLATE_SCHEME = "nxplate://";

    private NXBannerManager banners() {
        return NXBannerManager.getInstance(applicationContext);
    }

    /**
     * 배너 그룹의 배너 목록. 오늘 보지 않기로 한 배너는 빠진다.
     */
    public void getBanners(int group, NPListener listener) {
        // The group number is sent as the list name; ignoreNotToday is false, so banners the user
        // hid for today are left out.
        banners().getBanners("/banner/list", params("list", String.valueOf(group)), false, listener);
    }

    public void showBanner(final Activity activity, int group, final NPBannerListener listener) {
        getBanners(group, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Called even on failure; showBanners treats a result that is not a banner result
                // as an empty list.
                showBanners(activity, result, listener);
            }
        });
    }

    /**
     * 배너가 있으면 하나씩 보여 주고, 없거나 받지 못하면 바로 닫힌 것으로 알린다.
     * 배너의 클릭과 닫힘은 이 listener만 받는다.
     */
    private void showBanners(Activity activity, NXToyResult result, NPBannerListener listener) {
        // Set before the empty check, so the manager holds this listener even when nothing is
        // shown.
        banners().setBannerListener(listener);
        // Any result that is not an NXToyBannerResult counts as an empty list.
        List<NXToyBanner> list = result instanceof NXToyBannerResult ? ((NXToyBannerResult) result).result.banners : new ArrayList<NXToyBanner>();
        if (list.isEmpty()) {
            if (listener != null) {
                // With no banners, a non-null listener is told the banners closed.
                listener.onClose();
            }
            return;
        }
        NPFullBannerDialog dialog = NPFullBannerDialog.newInstance(activity);
        dialog.setBannerInfoList(list);
        dialog.showDialog(activity, NPFullBannerDialog.TAG);
    }

    /**
     * 서비스 설정이 종료 배너를 켰으면("Y") 보여 주고, 아니면 바로 게임을 끝내도록 알린다.
     */
    public void showEndingBanner(final Activity activity, final NPEndingBannerListener listener) {
        // The setting is read from what enterToy stored; when it is not "Y", the game is told to
        // exit without any request.
        if (!"Y".equalsIgnoreCase(NXToyCommonPreferenceController.getInstance().getEndingBanner())) {
            listener.onExit();
            return;
        }
        // Registered before the request, so the closing dialog can report through it.
        banners().setEndingBannerListener(listener);
        banners().getBanners("/banner/list", params("list", "ending"), false, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                List<NXToyBanner> list = result instanceof NXToyBannerResult ? ((NXToyBannerResult) result).result.banners : new ArrayList<NXToyBanner>();
                // Only the first ending banner is used, as JSON, and an empty string when there is
                // none; the closing dialog is shown either way.
                String banner = list.isEmpty() ? "" : NXJsonUtil.toJsonString(list.get(0));
                NXPClosingBannerDialog.newInstance(activity, banner).showDialog(activity, NXPClosingBannerDialog.TAG);
            }
        });
    }

    public void showToday(Activity activity, int todayId) {
        showToday(activity, todayId, false, null);
    }

    /**
     * 오늘의 팝업. ignoreNotToday면 오늘 보지 않기로 한 배너도 보여 준다.
     * listener는 받은 배너 목록을, 그다음 배너의 클릭과 닫힘을 받는다.
     */
    public void showToday(final Activity activity, final int todayId, boolean ignoreNotToday, final NPListener listener) {
        // The list name is built from the id, e.g. todayId 3 gives "today-3".
        banners().getBanners("/banner/list", params("list", "today-" + todayId), ignoreNotToday, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
                // The listener first receives the list, then banner clicks and closes; a null
                // listener gives no banner listener, so no close is reported.
                showBanners(activity, result, bannerTo(listener));
            }
        });
    }

    public void getPromotion(Activity activity, String promotionId, NPListener listener) {
        getPromotion(activity, promotionId, false, listener);
    }

    /**
     * 프로모션 배너 목록. show면 받은 배너도 보여 주고, 그 클릭과 닫힘도 listener로 간다.
     */
    public void getPromotion(final Activity activity, String promotionId, final boolean show, final NPListener listener) {
        // The list name is built from the id, e.g. "promotion-summer".
        banners().getBanners("/banner/list", params("list", "promotion-" + promotionId), false, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The listener must not be null here; it always receives the list first.
                listener.onResult(result);
                if (show) {
                    showBanners(activity, result, bannerTo(listener));
                }
            }
        });
    }

    /**
     * 배너 클릭은 그 NXToyBannerResult로, 닫힘은 NXToyCloseResult로 listener에 알린다.
     */
    private static NPBannerListener bannerTo(final NPListener listener) {
        // A null listener gives a null banner listener, which showBanners then leaves unnotified.
        return listener == null ? null : new NPBannerListener() {
            @Override
            public void onBannerClick(NXToyBannerResult result) {
                listener.onResult(result);
            }

            @Override
            public void onClose() {
                // A close is reported as a new NXToyCloseResult with default fields.
                listener.onResult(new NXToyCloseResult());
            }
        };
    }

    public void showPromotion(Activity activity, String promotionId, NPListener listener) {
        getPromotion(activity, promotionId, true, listener);
    }

    public void showPlate(Activity activity, int plateType, Map<String, Object> params, NPPlateListener plateListener) {
        // No close, show or closed listener; only page actions are reported.
        showPlate(activity, plateType, params, null, null, null, plateListener);
    }

    /**
     * 게임 정보 플레이트는 서버의 등급 정보로, 그 밖의 플레이트는 페이지 서버의 /plate 페이지로 연다.
     * showListener는 연 결과를, closeListener와 closedListener는 닫힘을, plateListener는 페이지가
     * nxplate:// 로 알린 동작을 받는다.
     */
    public void showPlate(final Activity activity, final int plateType, Map<String, Object> params, final NPCloseListener closeListener,
                          final NPListener showListener, final NPListener closedListener, final NPPlateListener plateListener) {
        // Fans one close out to both close listeners and, for the game-info plate, also to
        // plateListener.
        final NPCloseListener plateClosed = new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (closeListener != null) {
                    closeListener.onClose(result);
                }
                if (closedListener != null) {
                    closedListener.onResult(result);
                }
                // The game-info plate has no page actions: its close is its one action.
                if (plateType == PLATE_TYPE_GAME_INFO && plateListener != null) {
                    // The close result doubles as the game-info plate's action result.
                    plateListener.onActionPerformedResult(result);
                }
            }
        };
        // Game info comes from the account server and appears in its own dialog rather than a web
        // page.
        if (plateType == PLATE_TYPE_GAME_INFO) {
            post(new NXToyAccountRequest("/plate/gameinfo", new HashMap<String, Object>(), NXToyGameInfoResult.class), new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // The dialog opens only on success, while showListener receives the result
                    // either way.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NPGameInfoDialog dialog = NPGameInfoDialog.newInstance(activity, NXJsonUtil.toJsonString(((NXToyGameInfoResult) result).result));
                        dialog.setCloseListener(plateClosed);
                        dialog.showDialog(activity, NPGameInfoDialog.TAG);
                    }
                    if (showListener != null) {
                        showListener.onResult(result);
                    }
                }
            });
            return;
        }
        // The caller's map is copied so adding "type" does not change it, e.g. plateType 5 with
        // {id=7} gives a query containing id=7 and type=5.
        Map<String, Object> query = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        query.put("type", plateType);
        showPlatePage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/plate", query), plateClosed, plateListener);
        if (showListener != null) {
            // For page plates, showListener gets a default NXToyResult right after the page is
            // requested, before it has loaded.
            showListener.onResult(new NXToyResult());
        }
    }

    /**
     * 고객 센터를 플레이트로 연다. 페이지가 nxplate:// 로 알린 동작은 plateListener가 받는다.
     */
    public void showCustomerService(Activity activity, Map<String, Object> params, NPPlateListener plateListener) {
        showPlatePage(activity, serverUrl(NXPApplicationConfigInterface.ServerType.Page, "/cs", params), null, plateListener);
    }

    private void showPlatePage(Activity activity, String url, NPCloseListener closeListener, final NPPlateListener plateListener) {
        NXPWebInfo.Builder builder = new NXPWebInfo.Builder(url);
        if (plateListener != null) {
            builder.addScheme(PLATE_SCHEME, new NXPWebSchemeActionListener() {
                @Override
                public void actionPerformed(String scheme, String data) {
                    NXToyResult result = new NXToyResult();
                    // The URL's query data travels to the listener in errorDetail.
                    result.errorDetail = data;
                    plateListener.onActionPerformedResult(result);
                }
            });
        }
        showWeb(activity, builder.build(), closeListener);
    }

    // ---------------------------------------------------------------------------------------
    // Terms, account menu, second password, data backup and restore, runtime permissions
    // ---------------------------------------------------------------------------------------

    /**
     * 아직 동의하지 않은 약관을 보여 준다. 약관 판은 enterToy가 저장한 termsApiVer(1이면 1판, 그 밖은 2판)다.
     */
    public void showTermsOfAgree(Activity activity, NPListener listener) {
        // Version 1 uses NXPTermsV1; any other stored value, including 0 when enterToy never ran,
        // uses NXPTermsV2.
        if (NXToyCommonPreferenceController.getInstance().getTermsApiVer() == 1) {
            new NXPTermsV1().showPreAgreement(activity, listener);
        } else {
            new NXPTermsV2().showPreAgreement(activity, listener);
        }
    }

    /**
     * 계정 메뉴: 약관, 알림 설정, 백업, 복원. 항목을 누르면 그 화면을 열고, 그 화면의 결과가 listener로 간다.
     */
    public void showAccountMenu(final Activity activity, final NPListener listener) {
        // String resource ids serve as both row labels and the key that picks the action on click.
        final int[] rows = {R.string.npmenu_terms, R.string.npmenu_push, R.string.npmenu_backup, R.string.npmenu_restore};
        NPViewDialog.newInstance(activity, R.layout.nxp_simple_list_view, new NPViewDialog.Binder() {
            @Override
            public void bind(final NPViewDialog dialog, View view) {
                NXPSimpleListView listView = (NXPSimpleListView) view;
                final NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
                listView.setTitle(locale.getString(R.string.npmenu_title));
                listView.setOnCloseButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing the menu is reported as LOGIN_USER_CANCELED.
                        listener.onResult(failure(new NXToyResult(), NXToyErrorCode.LOGIN_USER_CANCELED, "user canceled"));
                    }
                });
                // The adapter has no data and resource 0; getCount and getView are overridden, so
                // the rows come only from the array.
                listView.setListAdapter(new ArrayAdapter<Integer>(applicationContext, 0) {
                    @Override
                    public int getCount() {
                        return rows.length;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row is inflated anew; convertView is not reused.
                        NXPSimpleListArrowItem row = (NXPSimpleListArrowItem) LayoutInflater.from(applicationContext).inflate(R.layout.nxp_simple_list_arrow_item, parent, false);
                        row.setPosition(position);
                        row.setText(locale.getString(rows[position]));
                        return row;
                    }
                });
                ((ListView) view.findViewById(R.id.simple_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                        // The menu closes before the chosen screen opens, and that screen's result
                        // goes to the same listener.
                        dialog.dismiss();
                        int item = rows[position];
                        if (item == R.string.npmenu_terms) {
                            showTermsOfAgree(activity, listener);
                        } else if (item == R.string.npmenu_push) {
                            showPushMenu(activity, listener);
                        } else if (item == R.string.npmenu_backup) {
                            showDataBackup(activity, listener);
                        } else {
                            // Any row not matched above is the last one, restore.
                            showDataRestore(activity, listener);
                        }
                    }
                });
            }
        }).showDialog(activity, "NXPAccountMenu");
    }

    public void setupSecondPassword(Activity activity, NPListener listener) {
        showSecondPassword(activity, R.string.npsecondpw_setup_title, "/second-password/setup", listener);
    }

    public void verifySecondPassword(Activity activity, NPListener listener) {
        showSecondPassword(activity, R.string.npsecondpw_verify_title, "/second-password/verify", listener);
    }

    /**
     * 2차 비밀번호 화면. 확인을 누르면 서버에 보내고 닫으며, listener는 서버가 알려준 NXPSecondPasswordState를 받는다.
     */
    private void showSecondPassword(Activity activity, final int titleResId, final String path, final NPListener listener) {
        NPViewDialog.newInstance(activity, R.layout.nxp_second_password_view, new NPViewDialog.Binder() {
            @Override
            public void bind(final NPViewDialog dialog, View view) {
                final NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
                ((TextView) view.findViewById(R.id.title)).setText(locale.getString(titleResId));
                view.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
                final NXInputEditView input = (NXInputEditView) view.findViewById(R.id.secondPasswordInput);
                input.setHint(locale.getString(R.string.npsecondpw_hint));
                // The input is switched to its transformation method, which hides the typed
                // characters.
                input.setTransformationMethod();
                view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onResult(failure(new NXToySecondPasswordResult(), NXToyErrorCode.LOGIN_USER_CANCELED, "user canceled"));
                    }
                });
                view.findViewById(R.id.secondPasswordConfirmBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read before it is cleared and the dialog dismissed; the
                        // request is then posted without any local check, even if empty.
                        String password = input.getText();
                        input.clearText();
                        dialog.dismiss();
                        // Setup and verify differ only in the path; the listener receives the
                        // server's NXToySecondPasswordResult.
                        post(new NXToyAccountRequest(path, params("password", password), NXToySecondPasswordResult.class), listener);
                    }
                });
            }
        }).showDialog(activity, "NXPSecondPassword");
    }

    public void showDataBackup(Activity activity, NPListener listener) {
        showDataBackup(activity, null, listener);
    }

    /**
     * 서버가 로그인한 계정에 내준 복원 코드를 보여 준다. description이 없으면 기본 안내를 쓴다.
     */
    public void showDataBackup(final Activity activity, final String description, final NPListener listener) {
        // A code is issued first; the dialog opens only on success, and the listener receives the
        // result right after, without waiting for the dialog.
        post(new NXToyAccountRequest("/migration/issue", new HashMap<String, Object>(), NXToySnsResult.class), new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NPViewDialog.newInstance(activity, R.layout.nxp_data_backup_view, new NPViewDialog.Binder() {
                        @Override
                        public void bind(final NPViewDialog dialog, View view) {
                            NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
                            NXPDataBackupView backupView = (NXPDataBackupView) view;
                            backupView.setTitleTextView(locale.getString(R.string.npbackup_title));
                            // An empty or null description falls back to the default text.
                            backupView.setDescriptionCodeText(NXStringUtil.isNull(description) ? locale.getString(R.string.npbackup_description) : description);
                            // The code is read from data under "code".
                            backupView.setMgTokenText((String) ((NXToySnsResult) result).result.data.get("code"));
                            backupView.setOnCloseButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).showDialog(activity, "NXPDataBackup");
                }
                listener.onResult(result);
            }
        });
    }

    public void showDataRestore(Activity activity, NPListener listener) {
        showDataRestore(activity, null, listener);
    }

    /**
     * 복원 코드 입력 화면. 16자리 영문과 숫자가 아니면 화면에 알리고, 맞으면 그 코드의 계정으로 로그인한 뒤 닫는다.
     */
    public void showDataRestore(Activity activity, final String description, final NPListener listener) {
        NPViewDialog.newInstance(activity, R.layout.nxp_data_restore_view, new NPViewDialog.Binder() {
            @Override
            public void bind(final NPViewDialog dialog, View view) {
                final NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
                final NXPDataRestoreView restoreView = (NXPDataRestoreView) view;
                ((TextView) view.findViewById(R.id.title)).setText(locale.getString(R.string.nprestore_title));
                restoreView.setDescriptionText(NXStringUtil.isNull(description) ? locale.getString(R.string.nprestore_description) : description);
                restoreView.setOnCloseButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onResult(failure(new NXToyLoginResult(), NXToyErrorCode.LOGIN_USER_CANCELED, "user canceled"));
                    }
                });
                restoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
                    @Override
                    public void onClickRestoreButton(View restoreButtonView, String migrationCode) {
                        // The code must be exactly 16 uppercase letters or digits:
                        // "ABCD1234EFGH5678" passes, while a lowercase or 15-character code shows
                        // an error and keeps the dialog open.
                        if (!migrationCode.matches("[A-Z0-9]{16}")) {
                            restoreView.displayErrorText(locale.getString(R.string.nprestore_code_invalid));
                            return;
                        }
                        // Signs in with guest type and empty id and password, so signIn stores the
                        // restored account's npsn and token in the session.
                        signIn(new NXToyAccountRequest("/migration/restore", params("code", migrationCode), NXToyLoginResult.class),
                                NXToyLoginType.LoginTypeGuest.getValue(), "", "", new NPListener() {
                            @Override
                            public void onResult(final NXToyResult result) {
                                // On failure the error appears in the view and the listener is not
                                // called, so the user can try again.
                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    restoreView.displayErrorText(result.errorText);
                                    return;
                                }
                                // Success closes the dialog and then passes the login result on.
                                dialog.dismiss();
                                listener.onResult(result);
                            }
                        });
                    }
                });
            }
        }).showDialog(activity, "NXPDataRestore");
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String message, NPRuntimePermissionListener listener) {
        NXPRequestPermissionInfo.Builder builder = new NXPRequestPermissionInfo.Builder().setCautionText(message);
        // A null array gives no permissions; every given permission is marked required.
        for (String permission : permissions == null ? new String[0] : permissions) {
            builder.addPermission(permission, NXPPermission.PERMISSION_REQUIRED);
        }
        requestPermissions(activity, builder.build(), requestCode, listener);
    }

    /**
     * 아직 허용되지 않은 권한이 있으면 그 설명을 보여 주고 Android에 요청한다. 결과는 호스트 Activity가
     * {@link #onRequestPermissionsResult}로 넘겨 줄 때 listener로 간다.
     */
    public void requestPermissions(final Activity activity, final NXPRequestPermissionInfo info, final int requestCode, final NPRuntimePermissionListener listener) {
        final List<String> denied = new ArrayList<>();
        if (info != null) {
            for (NXPPermission permission : info.getRequestPermissionsHashMap().values()) {
                // Every permission is checked and its result stored in info, so the arrays sent to
                // the listener reflect the current state.
                int granted = activity.checkSelfPermission(permission.getName());
                permission.setGrantResult(granted);
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission.getName());
                }
            }
        }
        // Nothing is denied when info is null or everything is granted: the listener is called at
        // once and no dialog is shown.
        if (denied.isEmpty()) {
            listener.onResult(requestCode, info == null ? new String[0] : info.toArrayRequestPermissions(),
                    info == null ? new int[0] : info.toArrayRequestPermissionResults());
            return;
        }
        // Stored before asking so onRequestPermissionsResult can find it; a second request with
        // the same code replaces this entry.
        pendingPermissions.put(requestCode, new Object[]{info, listener});
        // An empty title falls back to the localized default.
        String title = NXStringUtil.isNull(info.getTitle()) ? NXToyLocaleManager.getInstance(applicationContext).getString(R.string.nppermission_title) : info.getTitle();
        StringBuilder message = new StringBuilder(title);
        if (NXStringUtil.isNotNull(info.getCautionText())) {
            message.append("\n").append(info.getCautionText());
        }
        for (String permission : denied) {
            // Each denied permission gets its own line, prefixed with "- " when the info asks for
            // a visible prefix.
            message.append("\n").append(info.getVisiblePrefix() ? "- " : "").append(permission);
        }
        new NXPAlertDialog.Builder(activity).setMessage(message.toString())
                .setPositiveButton(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the denied permissions are requested from Android.
                        activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the explanation removes the pending entry and reports the
                        // results as they were checked above.
                        pendingPermissions.remove(requestCode);
                        listener.onResult(requestCode, info.toArrayRequestPermissions(), info.toArrayRequestPermissionResults());
                    }
                }).show();
    }

    /**
     * 호스트 Activity의 onRequestPermissionsResult에서 불러 준다.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed so each request is answered once; an unknown or already answered code is
        // ignored.
        Object[] pending = pendingPermissions.remove(requestCode);
        if (pending == null) {
            return;
        }
        NXPRequestPermissionInfo info = (NXPRequestPermissionInfo) pending[0];
        for (int i = 0; i < permissions.length; i++) {
            // Results are matched by permission name, and names not in info are skipped.
            NXPPermission permission = info.getRequestPermissionsHashMap().get(permissions[i]);
            if (permission != null) {
                // Updates the grant stored in info so the arrays below include Android's answer.
                permission.setGrantResult(grantResults[i]);
            }
        }
        ((NPRuntimePermissionListener) pending[1]).onResult(requestCode, info.toArrayRequestPermissions(), info.toArrayRequestPermissionResults());
    }
}

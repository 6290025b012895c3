package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.request.NXToyGetLocatedCountryRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 게임이 SDK를 쓰는 입구. 각 기능은 그 일을 하는 클래스에 넘기고, 결과는 받은 리스너로 알려준다.
 */
public class NPAccount {
    private static volatile NPAccount instance;

    private Context applicationContext;
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private NXPWebDialog webDialog;

    private NPAccount() { }

    /**
     * 여러 번 불러도 된다. 현재 Activity만 새로 기억하며, 코어가 아직 시작되지 않았을 때만 시작한다.
     */
    public static NPAccount getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        instance.attach(activity);
        return instance;
    }

    private void attach(Activity activity) {
        activityReference = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
        if (NXPApplicationManager.getInstance().getApplication() == null) {
            // The host did not start the SDK through NXPToyApplication.
            NXPApplicationManager.getInstance().onCreate(activity.getApplication());
        }
    }

    protected Activity getActivity() {
        return activityReference.get();
    }

    // ---------------------------------------------------------------------------------------
    // Web pages
    // ---------------------------------------------------------------------------------------

    @Deprecated
    public void showWeb(Activity activity, String title, String url) {
        showWeb(activity, new NXPWebInfo.Builder(url).setTitle(title).build(), null);
    }

    @Deprecated
    public void showWeb(Activity activity, String title, String url, String data) {
        showWeb(activity, new NXPWebInfo.Builder(url).setTitle(title).setPostData(data).build(), null);
    }

    /**
     * The dialog keeps only a JSON copy of webInfo, so the scheme actions are handed on here.
     */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener closeListener) {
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
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo);
        dialog.setCloseListener(closeListener);
        dialog.setSchemeActions(webInfo.getSchemeActions());
        dialog.showDialog(activity, NXPWebDialog.TAG);
        webDialog = dialog;
    }

    public void showEventWeb(Activity activity, String url) {
        showWeb(activity, new NXPWebInfo.Builder(url).setEventWeb(true).build(), null);
    }

    /**
     * 마지막으로 연 웹 화면을 닫는다.
     */
    public void closeWeb() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Logs and analytics
    // ---------------------------------------------------------------------------------------

    public boolean sendErrorLog(int errorCode, String comment) {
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
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyCommonPreferenceController.getInstance().setInitCountryFlag(((NXToyLocatedCountryResult) result).result.country);
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}

package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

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
}

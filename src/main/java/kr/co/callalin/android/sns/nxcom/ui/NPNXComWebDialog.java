/*
 * Shared base for the account's web dialogs. Subclasses build their arguments with arguments() and
 * usually pageUrl(), and callers attach a result listener. report delivers at most one result.
 * onDismiss always calls report, so a subclass that reports first and then dismisses sends no
 * second, cancelling result.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;

/**
 * 넥슨 계정의 웹 화면(가입, 아이디/비밀번호 찾기, 본인 인증, 외부 계정 로그인). 페이지 서버의 path를 연다.
 * 결과 없이 닫히면 리스너는 LOGIN_USER_CANCELED와 빈 번들을 받는다.
 */
public abstract class NPNXComWebDialog extends NPWebDialogTitleBar {
    protected NPAuthListener resultListener;

    /**
     * Stores the web info as JSON under KEY_WEB_INFO, together with the activity's default theme.
     */
    static Bundle arguments(Activity activity, NXPWebInfo webInfo) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        return arguments;
    }

    /**
     * Appends the path to the Page server URL from the app config as it is, so the path needs its
     * own leading slash, as in /nxcom/signup.
     */
    static String pageUrl(String path) {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + path;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 한 번만 알린 뒤 닫는다.
     */
    protected void report(int code, String message, Bundle extras) {
        NPAuthListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(code, message, extras);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any result already sent has cleared the listener, so this cancel only arrives when the
        // dialog closed without one.
        report(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled", new Bundle());
    }

    @Override
    public String getDialogName() {
        return getClass().getSimpleName();
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }
}

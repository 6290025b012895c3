/*
 * Login form dialog. It builds the form view, checks that the id and password are filled, then
 * hands the login to the event handler with the current session and its own listener. Three
 * outcomes close the dialog and are passed on once to the result listener with the entered id
 * added: success, withdrawal in progress and the NPSN conflict. setEventHandler has to be called
 * before any button is pressed, since the click handlers call it without a null check.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.nio.charset.Charset;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 넥슨 계정 로그인 화면. 로그인은 이벤트 핸들러(NPNexonCom)가 하며, 결과 번들에는 항상 "toyresult"가 있다.
 * 잘못된 비밀번호 같은 서버 오류는 화면에 보여 주고 다시 입력받는다. 탈퇴 진행 중이거나 다른 계정에 연결된
 * 경우는 결과로 알리고 닫는다.
 */
public class NPNXComLoginDialog extends NPDialogBase {
    /**
     * Argument key for the id that is prefilled in the id field.
     */
    private static final String KEY_CACHED_ID = "cachedId";

    public interface NPNexonComDialogEvent {
        void onLogin(Activity activity, String id, byte[] pw, NXToySession toySession, NPAuthListener listener);

        void onSignUpNXCom(Activity activity);

        void onSearchID(Activity activity);

        void onSearchPassword(Activity activity);

        void onPrepareNXAuth(Activity activity, NXToySession toySession, NPAuthListener listener);

        void onNeedShowNXAuth(Activity activity, NXToySession toySession, String url, NPAuthListener listener);
    }

    /**
     * Receives the button actions and performs the actual login.
     */
    private NPNexonComDialogEvent eventHandler;
    /**
     * Cleared by report, so at most one result goes out from this dialog.
     */
    private NPAuthListener resultListener;
    private NXPNexonLoginView loginView;

    /**
     * @param mode 0 로그인, 1 아이디 확인(npsn 조회). 두 경우 모두 같은 로그인을 한다.
     * @param extraData 로그인은 현재 세션(NXToySessionManager)으로 하므로 쓰지 않는다.
     */
    public static NPNXComLoginDialog newInstance(Activity activity, int mode, String cachedId, String extraData) {
        // Only the theme and the cached id go into the arguments.
        NPNXComLoginDialog dialog = new NPNXComLoginDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, getToyDefaultTheme(activity));
        arguments.putString(KEY_CACHED_ID, cachedId);
        // A null cachedId is stored as null, and createView's getString default then gives an
        // empty id field.
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Google 계정으로 가입하는 화면에 쓰인다.
     */
    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
    }

    @Override
    public View createView() {
        // Every label and hint here is looked up through NXToyLocaleManager.
        final NXToyLocaleManager locale = NXToyLocaleManager.getInstance(applicationContext);
        loginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);
        loginView.setIdText(getArguments().getString(KEY_CACHED_ID, ""));
        loginView.setIdEditHint(locale.getString(R.string.nplogin_id_hint));
        loginView.setPasswordEditHint(locale.getString(R.string.nplogin_pw_hint));
        loginView.setLoginButton(locale.getString(R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                login(locale);
            }
        });
        loginView.setSearchIdButton(locale.getString(R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                eventHandler.onSearchID(getActivity());
            }
        });
        loginView.setSearchPwButton(locale.getString(R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                eventHandler.onSearchPassword(getActivity());
            }
        });
        loginView.setSignUpButton(locale.getString(R.string.nplogin_join_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                eventHandler.onSignUpNXCom(getActivity());
            }
        });
        // The close button goes through onBackPressed, so it is ignored during a login and
        // otherwise reports a cancel.
        loginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });
        return loginView;
    }

    /**
     * Checks the input, then sends the password to the event handler as UTF-8 bytes. The id is
     * trimmed, but the password is used exactly as typed.
     */
    private void login(NXToyLocaleManager locale) {
        final String id = loginView.getIdText().trim();
        String password = loginView.getPasswordText();
        // Clears any earlier error so a stale message doesn't stay up during the new attempt.
        loginView.setErrorMessage("");
        // Each missing field shows its own message and stops here, before the progress dialog or
        // any call to the handler.
        if (NXStringUtil.isNull(id)) {
            loginView.setErrorMessage(locale.getString(R.string.nplogin_need_id));
            return;
        }
        if (NXStringUtil.isNull(password)) {
            loginView.setErrorMessage(locale.getString(R.string.nplogin_need_pw));
            return;
        }
        // The field is cleared before the call, so after a rejected login the user types the
        // password again while the id stays.
        loginView.clearPasswordText();
        // While this progress dialog shows, onBackPressed does nothing, so the user can't cancel
        // in the middle of a login.
        showProgressDialog();
        eventHandler.onLogin(getActivity(), id, password.getBytes(Charset.forName("UTF-8")),
                NXToySessionManager.getInstance().getSession(), new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                dismissProgressDialog();
                // The int code is mapped to the enum only to choose a branch, and report still
                // passes on the original int.
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(code);
                // Any other code, such as a wrong password, falls to the else branch. Its message
                // is shown under the password field and the dialog stays open for another try.
                if (errorCode == NXToyErrorCode.SUCCESS
                        || errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER
                        || errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE) {
                    // extras is used without a null check, so the handler must supply a bundle for
                    // these three codes. The trimmed id is added under KEY_NEXON_ACCOUNT_ID.
                    extras.putString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, id);
                    report(code, message, extras);
                } else if (loginView != null) {
                    loginView.setErrorMessage(message);
                }
            }
        });
    }

    /**
     * Takes the listener and clears the field before dismissing, so any later call to report finds
     * no listener and sends nothing.
     */
    private void report(int code, String message, Bundle extras) {
        NPAuthListener listener = resultListener;
        resultListener = null;
        dismiss();
        if (listener != null) {
            listener.onResult(code, message, extras);
        }
    }

    /**
     * Ignored while a login is in progress.
     */
    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        // Builds a LOGIN_USER_CANCELED result and sends it both as the code and as JSON under
        // KEY_TOY_RESULT, so the bundle has a toy result in this case too.
        NXToyLoginResult canceled = new NXToyLoginResult();
        canceled.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        canceled.errorText = "user canceled";
        Bundle extras = new Bundle();
        extras.putString(NPNexonCom.KEY_TOY_RESULT, NXJsonUtil.toJsonString(canceled));
        report(canceled.errorCode, canceled.errorText, extras);
    }
}

/*
 * Shows a login dialog that obtains an account SN and passes it to the NXPGetNexonSNListener given
 * through setResultListener. The SN can come from three paths: an ID and password posted as a
 * login request; a native provider sign-in whose authentication info is posted as a membership-ID
 * request; or a web provider dialog whose token and state are posted as a TPA request. createView
 * reads the arguments stored by newInstance and the locale and TPA preferences, then wires the
 * view and chooses which provider path the TPA buttons take. Each request path shows a progress
 * dialog and hides it when the response arrives, then reports an error or notifies the listener
 * and dismisses the dialog.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Dialog fragment whose content is an NXPNexonLoginView. The session, locale and TPA flags are
 * filled in by createView before any button can trigger a request.
 */
public class NPGetNexonSNDialog extends NPDialogBase {
    public static final String TAG = "NPGetNexonSNDialog";

    /**
     * Argument key for the session JSON string. setSession parses it, and searchID and
     * searchPassword serialize it again.
     */
    public static final String KEY_SESSION = "session";
    /**
     * Argument key for the flag that sends TPA buttons to native provider sign-in (true) or to the
     * web login dialog (false).
     */
    public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";
    /**
     * Argument key for an account ID that is pre-filled into the ID field when it is non-empty.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";

    public static final String KEY_TOY_RESULT = "toyresult";
    /**
     * Extras keys read from the web TPA dialog's result Bundle. Both values must be present before
     * a TPA request is sent.
     */
    public static final String KEY_TPASTATE = "state";
    public static final String KEY_TPATOKEN = "token";

    /**
     * Never null once createView has run, because setSession falls back to an empty NXToySession.
     */
    private NXToySession session;
    private NXPNexonLoginView nexonLoginView;
    private String localeCode;
    private NXPGetNexonSNListener resultListener;
    /**
     * Copied from the common preferences in createView. When false, the TPA login row stays in its
     * default visibility and gets no click listener.
     */
    private boolean useTPA;
    private boolean useNative;

    /**
     * Callback for the dialog's outcome. onFailure is only reached through onBackPressed, with the
     * user-canceled code. onNeedToCache is called with the typed ID just before onSuccess, and
     * only on the ID/password path. providerAuthInfo is non-null only on the native provider path,
     * and only when the returned SN is non-zero.
     */
    public interface NXPGetNexonSNListener {
        void onSuccess(NXToyNexonSNResult nexonSNResult, NXPProviderAuthenticationInfo providerAuthInfo);

        void onFailure(int code, String message);

        void onNeedToCache(String id);
    }

    /**
     * Copies the membership-ID response into the common result type. Its SN arrives as a string
     * and is parsed to a long: for example, "1024" becomes 1024. A non-numeric string is only
     * logged, so the numeric nexonSN keeps whatever value the new result object started with.
     */
    private NXToyNexonSNResult convertToNexonSNResult(NXToyGetNexonSNByMembershipIdResult membershipIdResult) {
        NXToyNexonSNResult nexonSNResult = new NXToyNexonSNResult();
        nexonSNResult.result.memSNUuid = membershipIdResult.result.memSNUuid;
        nexonSNResult.result.nexonSNString = membershipIdResult.result.nexonSN;

        try {
            nexonSNResult.result.nexonSN = Long.valueOf(nexonSNResult.result.nexonSNString);
        } catch (NumberFormatException e) {
            ToyLog.d("numberFormatException e:" + e);
        }

        return nexonSNResult;
    }

    /**
     * Native provider path. If no plugin is registered for tpaType, the attempt is only logged and
     * the user sees nothing.
     */
    private void getNexonSNFromNative(int tpaType) {
        final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(tpaType);
        if (authPlugin == null) {
            ToyLog.d("authPlugin is null!! loginType:" + tpaType);
            return;
        }

        // When the current session belongs to a different provider type, the plugin is logged out
        // first. Sign-in then starts from the logout callback whatever result it reports, so a
        // stale provider login is not reused.
        if (session.getType() != tpaType) {
            NPAuthListener logoutListener = new NPAuthListener() {
                @Override
                public void onResult(int result, String resultMsg, Bundle extras) {
                    getNexonSNWithProvider(authPlugin);
                }
            };

            authPlugin.logout(getActivity(), logoutListener);
            return;
        }

        getNexonSNWithProvider(authPlugin);
    }

    /**
     * Web provider path. It opens NXPNXComLoginByTPADialog for the provider's service name and
     * posts the token and state that dialog returns.
     */
    private void getNexonSNFromWeb(String tpaName) {
        ToyLog.d("Login TPA : " + tpaName);

        NPAuthListener listener = new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {
                // The callback's code and message are ignored; success is judged only by the
                // presence of both extras. If either is missing, a "request failed" toast is shown
                // and nothing is sent.
                String tpaToken = extras.getString(KEY_TPATOKEN, null);
                String tpaState = extras.getString(KEY_TPASTATE, null);
                if (NXStringUtil.isNull(tpaToken) || NXStringUtil.isNull(tpaState)) {
                    showToastMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_request_failed), Toast.LENGTH_SHORT);
                    return;
                }
                requestNexonSNWithToken(tpaToken, tpaState);
            }
        };

        NXPNXComLoginByTPADialog dialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), tpaName);
        dialog.setResultListener(listener);
        dialog.showDialog(getActivity(), "NPDialogBase");
    }

    /**
     * Starts the provider's own sign-in. On success the authentication info is forwarded to
     * requestNexonSNWithAuthInfo; on failure an error toast is shown.
     */
    private void getNexonSNWithProvider(NPAuthPlugin authPlugin) {
        NXPProviderAuthenticationListener authListener = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(final NXPProviderAuthenticationInfo authInfo) {
                dismissProgressDialog();

                requestNexonSNWithAuthInfo(authInfo);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgressDialog();

                showSignInErrorMessageUsingToast(code, message);
            }
        };

        // Shown before the type check so it covers the sign-in UI. Both listener callbacks and the
        // unsupported-type branch hide it again, so it is never left on screen.
        showProgressDialog();

        // Only the Google, Facebook and Naver plugin classes expose signIn with this listener. Any
        // other plugin type is logged and ignored.
        if (authPlugin instanceof NPGoogleSignIn) {
            ((NPGoogleSignIn) authPlugin).signIn(getActivity(), authListener);
        } else if (authPlugin instanceof NPFacebook) {
            ((NPFacebook) authPlugin).signIn(getActivity(), authListener);
        } else if (authPlugin instanceof NPNaverChannel) {
            ((NPNaverChannel) authPlugin).signIn(getActivity(), authListener);
        } else {
            dismissProgressDialog();
            ToyLog.d("Can not support type. serviceName:" + authPlugin.getServiceName());
        }
    }

    /**
     * The only place the arguments are written. createView reads KEY_SESSION, KEY_USE_NATIVE_TPA
     * and KEY_NEXON_ACCOUNT_ID back from this Bundle, so the dialog must be created here and not
     * with the plain constructor.
     */
    public static NPGetNexonSNDialog newInstance(Activity activity, String sessionStr, String nexonId, boolean useNativeTpa) {
        NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_THEME, NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_SESSION, sessionStr);
        bundle.putString(KEY_NEXON_ACCOUNT_ID, nexonId);
        bundle.putBoolean(KEY_USE_NATIVE_TPA, useNativeTpa);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Validates the input in order, ID first and then password, and shows only the first
     * missing-field message.
     */
    private void nxLogin(final String id, String password) {
        nexonLoginView.setErrorMessage("");

        // input check
        if (NXStringUtil.isNull(id.trim())) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));
            return;
        }

        if (NXStringUtil.isNull(password)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
            return;
        }

        // e-mail accounts send the password as an HMAC-SHA256 hex digest
        if (id.contains("@")) {
            try {
                password = NXCrypto.encodeHmacSha256ToHexString("<HMAC_KEY>", password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showProgressDialog();

        NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(id, password);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                dismissProgressDialog();
                // Both the login response and the TPA response are read as NXToyNexonSNResult,
                // which carries the SN as a long.
                final NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult) result;

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The error is written on the UI thread because this callback updates a view
                    // directly. The dialog stays open so the user can retry.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nexonLoginView.setErrorMessage(result.errorText);
                        }
                    });
                    return;
                }

                // Builds the string form from the long so every success path fills both fields;
                // for example, 5501 becomes "5501".
                nexonSNResult.result.nexonSNString = Long.toString(nexonSNResult.result.nexonSN);

                if (resultListener != null) {
                    // onNeedToCache runs before onSuccess, so the receiver has the ID before it
                    // handles the result.
                    resultListener.onNeedToCache(id);
                    resultListener.onSuccess(nexonSNResult, null);
                }

                // Called even when no listener is set, so the dialog always closes on success.
                dismiss();
            }
        });
    }

    /**
     * Sends the provider login type, ID and provider-specific tokens (a Facebook business token
     * and a Naver access token) in one request. Only one of these tokens may apply, depending on
     * the provider.
     */
    private void requestNexonSNWithAuthInfo(final NXPProviderAuthenticationInfo authInfo) {
        showProgressDialog();

        NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(authInfo.getLoginType(), authInfo.getId(),
                authInfo.getFbBizToken(),
                authInfo.getNaverAccessToken());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("getNexonSNResult:" + result);
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Server errors appear as an alert with a confirm button. The dialog stays
                    // open so another method can be tried.
                    showAlertMessage(result.errorText);
                    return;
                }

                if(resultListener != null) {
                    NXToyNexonSNResult nexonSNResult = convertToNexonSNResult((NXToyGetNexonSNByMembershipIdResult) result);

                    // An SN of zero is passed on without the provider info. For example, a
                    // response SN of "0" (or one that failed to parse and stayed zero) calls
                    // onSuccess(result, null), while "77" calls onSuccess(result, authInfo).
                    if(nexonSNResult.result.nexonSN == 0L) {
                        resultListener.onSuccess(nexonSNResult, null);
                    } else {
                        resultListener.onSuccess(nexonSNResult, authInfo);
                    }
                }

                dismiss();
            }
        });
    }

    /**
     * Back is ignored while a request or sign-in is in progress, so the listener never gets a
     * cancel while a success may still follow. The close button also routes here.
     */
    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        if (resultListener != null) {
            resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
        }
        super.onBackPressed();
    }

    /**
     * Wipes the ID and password fields and drops the view reference before the base dismiss runs.
     */
    @Override
    public void dismiss() {
        if (null != nexonLoginView) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }

    public void setResultListener(NXPGetNexonSNListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Web TPA path. The token and state come from the web login dialog's extras.
     */
    private void requestNexonSNWithToken(final String tpaToken, String tpaState) {
        showProgressDialog();

        NXToyGetNexonSNByTPARequest request = new NXToyGetNexonSNByTPARequest(tpaToken, tpaState);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("nexonSNResult:" + result);
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(result.errorText);
                    return;
                }

                if(resultListener != null) {
                    final NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult) result;
                    nexonSNResult.result.nexonSNString = Long.toString(nexonSNResult.result.nexonSN);
                    resultListener.onSuccess(nexonSNResult, null);
                }

                dismiss();
            }
        });

    }

    /**
     * Arguments are read here and not at construction, so the session, native flag, locale and TPA
     * preference reflect the values at the time the view is built.
     */
    @Override
    public View createView() {
        nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        setSession(getArguments().getString(KEY_SESSION));
        useNative = getArguments().getBoolean(KEY_USE_NATIVE_TPA);

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        localeCode = controller.getLocale();
        useTPA = controller.useTPA();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        // Together with the password listener below, this keeps the login button enabled only
        // while both fields are non-empty. For example, clearing the ID disables it even if a
        // password is typed.
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    boolean isEnableLoginButton = nexonLoginView.getPasswordText().isEmpty() == false;
                    nexonLoginView.setLoginButtonEnabled(isEnableLoginButton);
                }
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password edit clears the previous error message.
                nexonLoginView.setErrorMessage("");
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    boolean isEnableLoginButton = nexonLoginView.getIdText().isEmpty() == false;
                    nexonLoginView.setLoginButtonEnabled(isEnableLoginButton);
                }
            }
        });

        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();
                // Without a network connection, only a toast is shown, and the typed password is
                // kept.
                if (!NXDeviceUtil.isAvailableNetwork(context)) {
                    Toast.makeText(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password is read and then cleared from the field before the request, so it
                // does not stay on screen after a failed attempt.
                String pw = nexonLoginView.getPasswordText();
                nexonLoginView.clearPasswordText();
                nxLogin(nexonLoginView.getIdText(), pw);
            }
        });

        String nexonId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotNull(nexonId)) {
            nexonLoginView.setIdText(nexonId);
        }

        // The sign-up entry is always hidden in this dialog.
        nexonLoginView.setSignUpVisibility(View.GONE);

        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchID();
            }
        });

        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchPassword();
            }
        });

        nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        nexonLoginView.setLoginButtonEnabled(false);

        // useNative decides whether a TPA button starts native sign-in or the web dialog. On the
        // web path, a type with no registered plugin is silently ignored.
        if (useTPA) {
            nexonLoginView.setTPALoginVisibility(View.VISIBLE);
            nexonLoginView.setLoginTPAButtonClickListener(new NXPNexonLoginView.NXPTAPButtonClickListener() {
                @Override
                public void onClick(int tpaType) {
                    ToyLog.d("tpaType : " + tpaType);
                    if (useNative) {
                        getNexonSNFromNative(tpaType);
                    } else {
                        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(tpaType);
                        if (authPlugin != null) {
                            getNexonSNFromWeb(authPlugin.getServiceName());
                        }
                    }
                }
            });
        }

        return nexonLoginView;
    }

    /**
     * Opens the search dialog in mode 0, used here for finding the ID, with the current session
     * serialized back to JSON. Its result listener does nothing, so this dialog stays as it was.
     */
    private void searchID() {
        final String sessionStr = NXJsonUtil.toJsonString(session);

        ToyLog.d("Search ID");

        NPAuthListener authListener = new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {

            }
        };

        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), sessionStr, 0);

        dialog.setResultListener(authListener);
        dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");
    }

    /**
     * Same as searchID, but passes mode 1 for password search.
     */
    private void searchPassword() {
        final String sessionStr = NXJsonUtil.toJsonString(session);
        ToyLog.d("Search PW");

        NPAuthListener authListener = new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle extras) {

            }
        };

        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(getActivity(), sessionStr, 1);
        dialog.setResultListener(authListener);
        dialog.showDialog(getActivity(), "NPNXComSearchIDPWDialog");

    }

    /**
     * A null or empty argument yields a default NXToySession instead of null, so later calls such
     * as session.getType() have an object to use.
     */
    private void setSession(String sessionStr) {
        if (NXStringUtil.isNotNull(sessionStr)) {
            this.session = NXJsonUtil.fromObject(sessionStr, NXToySession.class);
        } else {
            this.session = new NXToySession();
        }
    }

    /**
     * Posted to the UI thread because it can be called from request callbacks. It is skipped when
     * the fragment has no activity, which happens after it is detached.
     */
    private void showAlertMessage(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                String positiveBtnText = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.confirm);
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                        .setMessage(text)
                        .setPositiveButton(positiveBtnText, null);
                builder.show();
            }
        });
    }

    /**
     * The Google, Facebook and Naver cancel codes are folded into the common LOGIN_USER_CANCELED
     * code with a localized cancel message. The toast text is "message (code)": for example, a
     * Google cancel shows the cancel text followed by the common code in parentheses.
     */
    private void showSignInErrorMessageUsingToast(int errorCode, String message) {
        ToyLog.d("original errorCode:" + errorCode + " , message:" + message);
        if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode()
                || errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode()
                || errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode()) {
            errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            message = NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_logincancel);
        }

        showToastMessage(message + " (" + errorCode + ")", Toast.LENGTH_SHORT);
    }

    /**
     * Posted to the UI thread because callers include provider and request callbacks. Any
     * exception from building or showing the toast is only logged.
     */
    private void showToastMessage(final String text, final int duration) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Toast.makeText(applicationContext, text, duration).show();
                } catch (Exception e) {
                    ToyLog.e("Toast Exception:" + e.toString());
                }
            }
        });
    }

}

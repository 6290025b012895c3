/*
 * Connects the "nexon" auth service to the plugin framework: dialogs handle login, sign-up,
 * ID/password search, real-name auth and serial-number lookup, and nexonComLogin sends the sign-in
 * request through the shared request postman. The login dialog calls back into this object through
 * its event interface (onLogin, onSignUpNXCom, onSearchID, onSearchPassword, onPrepareNXAuth,
 * onNeedShowNXAuth), so login and queryNpsn register this object as its event handler before
 * showing it. Two stores are used: the plugin preferences hold the last successful login result
 * JSON under "nxcom", and a private "nxinfo" SharedPreferences file holds the last account id,
 * which is prefilled into the dialogs. Results reach callers as Bundles whose KEY_TOY_RESULT and
 * KEY_TOY_SESSION entries hold JSON strings.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSignUpSelectDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPNexonCom extends NPAuthPlugin implements NPNXComLoginDialog.NPNexonComDialogEvent {

    /**
     * Key for the last successful login result JSON; keepLastLogin writes it, logout overwrites it
     * with an empty string, and isConnect decides the connection state from it.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";
    /**
     * Name of the private SharedPreferences file opened in the constructor; it holds only the
     * cached account id, under NEXON_ACCOUNT_ID_SHARED_KEY.
     */
    private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";
    private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";
    /**
     * Bundle key for the session JSON that nexonComLogin returns, whether or not the sign-in
     * succeeded.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    /**
     * Bundle key under which the login dialog's result params carry the account id that was
     * entered.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    /**
     * Bundle key for the serialized request result; login's result handler needs it to be present.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    private SharedPreferences sharedPreferences;

    /**
     * Created lazily by login or showSignUpDialog with the Activity of the first such call, then
     * reused by both.
     */
    public NPGoogleSignIn googleSignIn;

    /**
     * Returned by getServiceName; public and not final, so any assignment changes the name this
     * plugin reports.
     */
    public static String SERVICE_NAME = "nexon";

    public NPNexonCom(Context context) {
        super(context);
        // Opened once here, so every cache read and write in this object goes to the same
        // preferences instance.
        sharedPreferences = context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        if ( googleSignIn == null ) {
            googleSignIn = new NPGoogleSignIn(activity);
        }

        // Mode 0 here and mode 1 in queryNpsn; both dialogs are prefilled with the cached account
        // id, which is an empty string when none is cached.
        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(
                activity,
                0, getCachedNexonAccountId(),
                extraData);

        dialog.setEventHandler(this);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {

                // params is dereferenced without a check, so the dialog must always return a
                // Bundle that carries the result JSON, even on failure.
                String toyResultStr = params.getString(KEY_TOY_RESULT);
                NXToyLoginResult toyResult = NXJsonUtil.fromObject(toyResultStr, NXToyLoginResult.class);
                // Success is taken from the errorCode inside the parsed result, not from the
                // callback's code; only then are the raw JSON and account id stored.
                if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    keepLastLogin(toyResultStr, params.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, null));
                }

                // The caller gets the dialog's code, error and params unchanged, whether the login
                // succeeded or failed.
                if (listener != null)
                    listener.onResult(code, error, params);
            }
        });
        dialog.setGoogleSignIn(googleSignIn);
        dialog.showDialog(activity, "NPNXComLoginDialog");
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // An empty string is written rather than removing the key; isConnect treats this stored
        // value as disconnected.
        getEditor().putString(NPSNS_PREF_NXCOM, "").commit();
        clearLastAuthenticationInfo();

        if (listener != null) {
            // Reports success with null error and params; logout itself has no failure path.
            listener.onResult(0, null, null) ;
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {

        // Connected means a non-null login result string under "nxcom"; any other value is
        // reported as code 90200.
        boolean isConn = !NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""));

        if (isConn) {
            // Unlike login and logout, this method calls the listener without a null check, so
            // callers must pass one.
            listener.onResult(0, null, null);
        }
        else{
            listener.onResult(90200, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {

        // The user info result is only the connection check: code 0 or 90200, with null params.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {
                listener.onResult(code, error, params);
            }
        });
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // This class keeps no token, so both entries are empty strings and the code is always 0.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");

        listener.onResult(0, null, bundle);
    }

    @Override
    public void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        // Always reports 90200, the same code isConnect uses when not connected, with no friend
        // data.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void onPrepareNXAuth(Activity activity, NXToySession toySession, NPAuthListener listener) {
        prepareNexonAuth(activity, toySession, listener);
    }

    /**
     * Sends the encrypt request for real-name authentication built from the session; the listener
     * is only called when the request completes.
     */
    public void prepareNexonAuth(Activity activity, NXToySession toySession, final NPAuthListener listener) {

        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                Bundle data = new Bundle();
                // The whole result is serialized into the Bundle, and its errorCode and errorText
                // become the callback's code and error.
                data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                listener.onResult(result.errorCode, result.errorText, data);
            }
        };

        NXToyEncryptForNXKRealNameAuthenticationRequest request = new NXToyEncryptForNXKRealNameAuthenticationRequest(toySession);
        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }

    @Override
    public void onNeedShowNXAuth(Activity activity, NXToySession toySession, String url, NPAuthListener listener) {
        showNXAuth(activity, toySession, url, listener);
    }

    public void showNXAuth(Activity activity, NXToySession toySession, String url, NPAuthListener listener) {

        // The dialog gets the URL and the session serialized with Gson; the other methods use
        // NXJsonUtil for JSON.
        NPNXComUserAuthWebDialog dialog = NPNXComUserAuthWebDialog.newInstance(
                activity, url, new Gson().toJson(toySession));

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {
                listener.onResult(code, error, params);
            }
        });
        dialog.showDialog(activity, "NPNXComUserAuthWebDialog");
    }

    /*
    Called by the login dialog with the entered id and password.
     */
    @Override
    public void onLogin(Activity activity, String nxID, byte[] pw, NXToySession toySession, NPAuthListener listener) {
        nexonComLogin(activity, nxID, pw, toySession, listener);
    }

    /**
     * Signs in with the entered id and password bytes and updates the passed session in place on
     * success; the listener must be non-null and is called exactly once, either at once or when
     * the request completes.
     */
    public void nexonComLogin(Activity activity, final String nxID, final byte[] pw, final NXToySession toySession, final NPAuthListener listener) {

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        String uuid = preferenceController.getUUID();
        String uuid2 = preferenceController.getUUID2();

        // Both device UUIDs are required; if either is null the listener gets INVALID_ARGS with
        // null params, and no request is sent.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", null);
            return;
        }

        // For a guest session the guest's npsn is sent, so a guest with npsn 12345 sends "12345";
        // every other session type sends "0".
        String npsn = "0";

        if (toySession.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            npsn = String.valueOf(toySession.getNpsn());
        }

        NXToySignInRequestOptionalBody optionalBody = new NXToySignInRequestOptionalBody(activity, nxID, null);
        final NXToySignInRequest request = new NXToySignInRequest(
                npsn, nxID, pw, uuid, uuid2, NXToyLoginType.LoginTypeNXCom.getValue(), optionalBody);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                Bundle data = new Bundle();
                // The cast relies on the postman handing a sign-in request a NXToyLoginResult.
                final NXToyLoginResult toyResult = (NXToyLoginResult) result;
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    NXToyLoginResult.ResultSet resultSet = toyResult.result;

                    // The caller's session object is changed here, so the caller sees the new
                    // npsn, token, key, type and account id even before reading KEY_TOY_SESSION.
                    toySession.setNpsn(resultSet.npSN);
                    toySession.setNPToken(resultSet.npToken);
                    toySession.setUMKey(resultSet.umKey);
                    toySession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                    toySession.setAccountId(nxID);

                    // The email id is only set when the account id is a valid email address;
                    // otherwise it keeps its earlier value.
                    if (NXStringUtil.isValidEmail(nxID)) {
                        toySession.setEmailId(nxID);
                    }
                }

                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
                // Only the two listed codes attach the entered id, login type and credentials to
                // the session as temp login info; every other code leaves it untouched.
                switch (errorCode) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                        HashMap<String, Object> tempUserInfo = new HashMap<>();
                        tempUserInfo.put("id", nxID);
                        tempUserInfo.put("pw", new String(pw));
                        tempUserInfo.put("loginType", NXToyLoginType.LoginTypeNXCom.getValue());
                        tempUserInfo.put("email", nxID);
                        toySession.setTempUserLoginInfo(tempUserInfo);
                        break;
                    default:
                        break;
                }

                // The caller's password array is zero-filled after use, on success and failure
                // alike, so the caller cannot reuse it after this callback.
                Arrays.fill(pw, (byte)0);

                data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                // The session is serialized after any changes made above, so on failure it still
                // holds its incoming values.
                data.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(toySession));

                listener.onResult(result.errorCode, result.errorText, data);
            }
        });
    }

    @Override
    public void onSignUpNXCom(Activity activity) {
        showSignUpDialog(activity);
    }

    /**
     * Like login, this creates the shared sign-in object lazily and hands it to the dialog.
     */
    public void showSignUpDialog(Activity activity) {
        if ( googleSignIn == null ) {
            googleSignIn = new NPGoogleSignIn(activity);
        }

        NPNXComSignUpSelectDialog dialog = NPNXComSignUpSelectDialog.newInstance(
                activity,
                extraData);

        // The sign-up dialog's result is ignored; nothing is cached and no caller is notified.
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {
            }
        });

        dialog.setGoogleSignIn(googleSignIn);
        dialog.showDialog(activity, "NPNXComSignUpSelectDialog");
    }

    @Override
    public void onSearchID(Activity activity) {
        showSearchIDDialog(activity);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity);
    }

    /**
     * Shows the shared search dialog with mode 0; showSearchPasswordDialog passes mode 1, and both
     * ignore the result.
     */
    public void showSearchIDDialog(Activity activity) {
        ToyLog.d("Search ID");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(
                activity,
                extraData,
                0);

        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {

            }
        });

        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSearchPasswordDialog(Activity activity) {
        ToyLog.d("Search PW");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(
                activity,
                extraData,
                1);

        // As with ID search, the dialog's result is dropped here.
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {

            }
        });

        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    /**
     * Unlike login, success is judged by the callback's code, only the account id is cached, the
     * "nxcom" login result is left as is, and the dialog gets no sign-in object.
     */
    public void queryNpsn(Activity activity, final NPAuthListener listener) {

        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(
                activity,
                1, getCachedNexonAccountId(),
                extraData);

        dialog.setEventHandler(this);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String error, Bundle params) {

                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    final String accountId = params.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, null);
                    // Cached only when the returned id is non-null, so an empty result keeps the
                    // earlier cached id.
                    if (NXStringUtil.isNotNull(accountId)) {
                        cacheNexonAccountId(accountId);
                    }
                }

                if (listener != null)
                    listener.onResult(code, error, params);
            }
        });

        dialog.showDialog(activity, "NPNXComLoginDialog");
    }

    /**
     * Passes true as the dialog's last flag; getNexonSNFromWeb passes false, and only this version
     * caches the authentication info returned on success.
     */
    public void getNexonSN(Activity activity, final NPListener listener) {
        final String nexonAccountId = getCachedNexonAccountId();
        final NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, extraData, nexonAccountId, true);
        dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
            @Override
            public void onSuccess(NXToyNexonSNResult nexonSNResult, NXPProviderAuthenticationInfo authenticationInfo) {
                if (authenticationInfo != null) {
                    // Authentication info is cached only when the dialog supplies it; a null value
                    // leaves the earlier cache in place.
                    cacheAuthenticationInfo(authenticationInfo);
                }
                if (listener != null) {
                    listener.onResult(nexonSNResult);
                }
            }
            @Override
            public void onFailure(int errorCode, String errorText) {
                if (listener != null) {
                    // Failures are wrapped in a result tagged GetNexonSN, with errorText used for
                    // both text arguments, so every listener receives the same result type.
                    NXToyNexonSNResult nexonSNResult = new NXToyNexonSNResult(errorCode, errorText, errorText, NXToyRequestTag.GetNexonSN.getValue());
                    listener.onResult(nexonSNResult);
                }
            }

            @Override
            public void onNeedToCache(String nexonAccountId) {
                // The dialog decides when an account id should be kept; each such call overwrites
                // the cached id.
                cacheNexonAccountId(nexonAccountId);
            }
        });
        dialog.showDialog(activity, "NPGetNexonSNDialog");
    }

    public void getNexonSNFromWeb(Activity activity, final NPListener listener) {
        final String nexonAccountId = getCachedNexonAccountId();
        // With the flag false, the authentication info on success is ignored and only the
        // serial-number result reaches the listener.
        final NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, extraData,nexonAccountId, false);
        dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
            @Override
            public void onSuccess(NXToyNexonSNResult nexonSNResult, NXPProviderAuthenticationInfo authenticationInfo) {
                if (listener != null) {
                    listener.onResult(nexonSNResult);
                }
            }
            @Override
            public void onFailure(int errorCode, String errorText) {
                if (listener != null) {
                    NXToyNexonSNResult nexonSNResult = new NXToyNexonSNResult(errorCode, errorText, errorText, NXToyRequestTag.GetNexonSN.getValue());

                    listener.onResult(nexonSNResult);
                }
            }
            @Override
            public void onNeedToCache(String nexonAccountId) {
                cacheNexonAccountId(nexonAccountId);
            }
        });
        dialog.showDialog(activity, "NPGetNexonSNDialog");
    }

    /**
     * Keeps a successful login's result and account id, which the next login by the last Nexon SN uses.
     */
    public void keepLastLogin(String toyResultStr, String accountId) {
        // commit writes synchronously; the result JSON is always stored, while the account id is
        // stored only when it is non-null.
        getEditor().putString(NPSNS_PREF_NXCOM, toyResultStr).commit();
        if (NXStringUtil.isNotNull(accountId)) {
            cacheNexonAccountId(accountId);
        }
    }

    private void cacheNexonAccountId(String nexonAccountId) {
        // Overwrites any earlier id; this is the single write path for the cached id, shared by
        // login, queryNpsn and both serial-number dialogs.
        sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, nexonAccountId).commit();
    }

    public String getCachedNexonAccountId() {
        // Returns an empty string, never a default of null, when nothing is cached.
        return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }



}

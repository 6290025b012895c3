/*
 * Base class for one login provider plugin. Subclasses supply the service name and the login,
 * logout, connection, token, user info and friends calls, and each call reports through a
 * listener. The service name also names the plugin's private SharedPreferences file, NPSNSPref_
 * followed by the name, where the last authentication info is cached and cleared.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * 로그인 서비스 하나(넥슨 계정, Google, Facebook 등)의 플러그인. 플러그인마다 자기 설정 파일을 갖는다.
 */
public abstract class NPAuthPlugin {
    private static final String KEY_LAST_AUTHENTICATION_INFO = "lastAuthenticationInfo";

    protected Context applicationContext;

    /**
     * 플러그인이 여는 화면에 넘기는 값(현재 세션의 JSON).
     */
    protected String extraData;

    /**
     * Keeps the application context, not the given one, so the plugin holds no reference to an
     * activity passed in.
     */
    public NPAuthPlugin(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public abstract String getServiceName();

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener);

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Opens the file on each call. getServiceName must return the same value every time, or reads
     * and writes land in different files.
     */
    public SharedPreferences getPref() {
        return applicationContext.getSharedPreferences("NPSNSPref_" + getServiceName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    /**
     * 마지막 인증 정보를 저장한다. 비밀번호는 저장하지 않는다.
     */
    public void cacheAuthenticationInfo(NXPProviderAuthenticationInfo info) {
        // The third constructor argument is set to null, so that value never reaches the stored
        // JSON.
        NXPProviderAuthenticationInfo stored = new NXPProviderAuthenticationInfo(info.getLoginType(), info.getId(), (String) null,
                info.getEmail(), info.getFbBizToken(), info.getNaverAccessToken());
        // commit writes synchronously on the calling thread and replaces any earlier entry under
        // the same key.
        getEditor().putString(KEY_LAST_AUTHENTICATION_INFO, NXJsonUtil.toJsonString(stored)).commit();
    }

    public void clearLastAuthenticationInfo() {
        getEditor().remove(KEY_LAST_AUTHENTICATION_INFO).commit();
    }
}

package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for an outside sign-in service (Google, Facebook, Naver), shared by the provider
 * plugins in stubs/. The device has one account per service, made on the first sign-in and kept
 * in the plugin's preferences; each sign-in issues a new access token. Each account's friends are
 * kept in memory. Nothing is sent anywhere.
 */
public abstract class NPProviderStandIn extends NPAuthPlugin {
    private static final String KEY_ACCOUNT_ID = "standInAccountId";
    private static final String KEY_ACCESS_TOKEN = "standInAccessToken";

    private final Map<String, List<String>> friends = new HashMap<>();

    protected NPProviderStandIn(Context context) {
        super(context);
    }

    protected abstract int getLoginType();

    /** The provider's sign-in result for this account and token. */
    protected abstract NXPProviderAuthenticationInfo toAuthenticationInfo(String accountId, String accessToken);

    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        String accountId = getPref().getString(KEY_ACCOUNT_ID, "");
        if (accountId.isEmpty()) {
            accountId = getServiceName() + "-" + UUID.randomUUID();
        }
        String accessToken = UUID.randomUUID().toString();
        getEditor().putString(KEY_ACCOUNT_ID, accountId).putString(KEY_ACCESS_TOKEN, accessToken).commit();
        listener.onSuccess(toAuthenticationInfo(accountId, accessToken));
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                getUserInfo(applicationContext, listener);
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onResult(code, message, new Bundle());
            }
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        getEditor().remove(KEY_ACCESS_TOKEN).commit();
        if (listener != null) {
            listener.onResult(0, null, new Bundle());
        }
    }

    @Override
    public boolean isConnected() {
        return !getPref().getString(KEY_ACCESS_TOKEN, "").isEmpty();
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? 0 : 90200, null, new Bundle());
    }

    /** The signed-in account: "KEY_ID", "KEY_LOGIN_TYPE" and "KEY_ACCESSTOKEN". */
    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(90200, "not signed in", new Bundle());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", getPref().getString(KEY_ACCOUNT_ID, ""));
        bundle.putInt("KEY_LOGIN_TYPE", getLoginType());
        bundle.putString("KEY_ACCESSTOKEN", getPref().getString(KEY_ACCESS_TOKEN, ""));
        listener.onResult(0, null, bundle);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        getUserInfo(context, listener);
    }

    /** The signed-in account befriends another person on the service. */
    public synchronized void addFriend(String friendId) {
        String accountId = getPref().getString(KEY_ACCOUNT_ID, "");
        if (!friends.containsKey(accountId)) {
            friends.put(accountId, new ArrayList<String>());
        }
        friends.get(accountId).add(friendId);
    }

    /** All friends of the signed-in account, in the order they were made. */
    @Override
    public synchronized void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        List<String> accountFriends = friends.get(getPref().getString(KEY_ACCOUNT_ID, ""));
        listener.onResult(0, null, false, accountFriends == null ? new ArrayList<String>() : new ArrayList<>(accountFriends));
    }
}

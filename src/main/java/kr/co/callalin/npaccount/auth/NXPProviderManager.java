/*
 * Holds one authentication plugin per login type, keyed by the type's integer value. initialize
 * must run before the getters can return a plugin. All three instance methods synchronize on the
 * same object, so a rebuild and a lookup never interleave.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NPNaverChannel;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;

/**
 * 로그인 방식별 플러그인. 게스트는 플러그인 없이 계정 서버로 로그인한다.
 */
public class NXPProviderManager {
    /**
     * Keys are NXToyLoginType values; each plugin is built with the Activity passed to the
     * initialize that last rebuilt the map.
     */
    private final Map<Integer, NPAuthPlugin> providers = new HashMap<>();
    private Context applicationContext;

    public static NXPProviderManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class Singleton {
        private static final NXPProviderManager instance = new NXPProviderManager();
    }

    private NXPProviderManager() { }

    /**
     * 애플리케이션마다 한 번 플러그인을 만든다.
     */
    public synchronized void initialize(Activity activity) {
        // Compared by reference; an Activity of the same application keeps the existing plugins,
        // while a new application context clears the map and rebuilds all five.
        if (applicationContext != activity.getApplicationContext()) {
            applicationContext = activity.getApplicationContext();
            providers.clear();
            providers.put(NXToyLoginType.LoginTypeNXCom.getValue(), new NPNexonCom(activity));
            providers.put(NXToyLoginType.LoginTypeGameCenter.getValue(), new NPGoogleGame(activity));
            providers.put(NXToyLoginType.LoginTypeGoogle.getValue(), new NPGoogleSignIn(activity));
            providers.put(NXToyLoginType.LoginTypeFaceBook.getValue(), new NPFacebook(activity));
            providers.put(NXToyLoginType.LoginTypeNaverChannel.getValue(), new NPNaverChannel(activity));
        }
    }

    /**
     * Play Games 플러그인. 없으면 null.
     */
    public synchronized NPGoogleGame getGoogleGameProvider() {
        // The cast relies on initialize putting an NPGoogleGame under the GameCenter key.
        return (NPGoogleGame) providers.get(NXToyLoginType.LoginTypeGameCenter.getValue());
    }

    /**
     * 등록되지 않은 방식이면 null.
     */
    public synchronized NPAuthPlugin getProvider(int loginType) {
        return providers.get(loginType);
    }
}

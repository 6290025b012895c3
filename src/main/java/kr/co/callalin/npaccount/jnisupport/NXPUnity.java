/*
 * Looks up UnityPlayer by reflection on each call. getUnityPlayerClass gives null when the class
 * is absent, and unitySendMessage then returns without sending.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.log.ToyLog;

/**
 * Unity 엔진으로 메시지를 보낸다. Unity가 없는 게임에서는 아무 일도 하지 않는다.
 */
public class NXPUnity {
    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";

    public static Class getUnityPlayerClass() {
        try {
            return Class.forName(UNITY_PLAYER_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void unitySendMessage(String gameObject, String method, String message) {
        Class unityPlayer = getUnityPlayerClass();
        if (unityPlayer == null) {
            return;
        }
        try {
            // UnitySendMessage is static, so the receiver is null. Any reflection or invocation
            // failure is logged and swallowed, not thrown to the caller.
            unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, gameObject, method, message);
        } catch (Exception e) {
            ToyLog.e("UnitySendMessage failed : " + e);
        }
    }
}

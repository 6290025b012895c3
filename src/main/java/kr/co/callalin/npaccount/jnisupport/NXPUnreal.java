package kr.co.callalin.npaccount.jnisupport;

/**
 * Unreal 엔진으로 메시지를 보낸다. Unreal 쪽 클래스가 없는 게임에서는 아무 일도 하지 않는다.
 */
public class NXPUnreal {
    private static final String NPA_FOR_UNREAL_CLASS = "com.callalin.npaccount.unreal.NPAForUnreal";

    public static Class getNPAForUnrealClass() {
        try {
            return Class.forName(NPA_FOR_UNREAL_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The engine's native receiver; Unreal registers it. */
    private static native void nativeOnReceiveNotification(String message);

    public static void sendMessageToUnreal(String message) {
        if (getNPAForUnrealClass() != null) {
            nativeOnReceiveNotification(message);
        }
    }
}

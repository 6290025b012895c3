package com.callalin.core.log;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

/**
 * SDK 로그 출력 클래스. android.util.Log 위에서 동작하며, logcat 출력은 디버그 빌드에서만 켜진다.
 * d/e는 메시지 뒤에 key/value 쌍을 받는다. 비밀 값(토큰, 비밀번호)은 넘기지 않는다.
 */
public final class ToyLog {
    private static final String TAG = "ToyLog";

    /**
     * setupLogcatLogger가 앱의 debuggable 플래그로 다시 정한다.
     */
    private static volatile boolean logcatEnabled = false;

    private ToyLog() { }

    /**
     * 현재 프로세스 앱의 debuggable 플래그에 따라 logcat 출력을 켜거나 끈다.
     */
    public static void setupLogcatLogger(PackageManager packageManager) {
        try {
            String packageName = packageManager.getNameForUid(Process.myUid());
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            logcatEnabled = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            logcatEnabled = false;
        }
    }

    public static void d(String msg, Object... keyValues) {
        if (logcatEnabled) {
            Log.d(TAG, format(msg, keyValues));
        }
    }

    /**
     * 덤프처럼 긴 상세 로그용.
     */
    public static void dd(String msg) {
        if (logcatEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Object... extra) {
        Log.e(TAG, format(msg, extra));
    }

    private static String format(String msg, Object... keyValues) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (int i = 0; i < keyValues.length; i++) {
            sb.append(i % 2 == 0 ? (i == 0 ? " " : ", ") : "=").append(keyValues[i]);
        }
        return sb.toString();
    }
}

/*
 * Static helpers over platform services. isRunningForeground looks for this package's process
 * among the running processes and checks its importance. The meta-data getters layer on one
 * another: the integer and boolean readers both go through the string reader, which maps an empty
 * value to null.
 */
package kr.co.callalin.mdev.android.util;

import android.app.ActivityManager;
import android.content.Context;

import com.callalin.core.util.NXToyApplicationInfoUtil;

import java.util.List;

public final class NXApplicationUtil {
	private NXApplicationUtil() { }

	/** Whether this app's process is the one in the foreground. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager or a null process list both lead to false.
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only a process whose name equals the package name is matched, so secondary
				// processes with a suffixed name are never checked.
				if (process.processName.equals(context.getPackageName())) {
					// Returns on the first match: IMPORTANCE_FOREGROUND gives true, and any other
					// importance, such as visible or service, gives false.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Null when the application has no such meta-data. */
	public static String getAppMetaDataTypeString(Context context, String key) {
		String value = NXToyApplicationInfoUtil.getMetaDataString(context, key);
		// Relies on getMetaDataString returning a non-null value, since isEmpty is called on it
		// directly.
		return value.isEmpty() ? null : value;
	}

	/** -1 when the application has no such meta-data. */
	public static int getAppMetaDataTypeInteger(Context context, String key) {
		String value = getAppMetaDataTypeString(context, key);
		// A present value must parse as an int; a non-numeric string such as "abc" makes
		// Integer.parseInt throw NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value);
	}

	public static boolean getAppMetaDataTypeBoolean(Context context, String key) {
		// Boolean.parseBoolean gives true only for "true" in any case; a missing key (null) or any
		// other text gives false.
		return Boolean.parseBoolean(getAppMetaDataTypeString(context, key));
	}
}

/*
 * Writes debug messages under one fixed tag, and only when Android reports that tag loggable at
 * DEBUG level.
 */
package net.daum.mf.oauth.impl;

import android.util.Log;

public class Logging
{
	private static final String TAG = "DaumOAuthSDK";

	public static void debug(String msg)
	{
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, msg);
	}
}

/*
 * Opens the named preference file in MODE_PRIVATE, which only this app can read; asking for the
 * same name returns the same stored data.
 */
package net.daum.mf.oauth.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil
{
	public static SharedPreferences getSharedPref(Context context, String name)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}

package net.daum.mf.oauth.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class OAuthUtils
{
	/** meta-data of the application naming the API host, for example "https://host" (no trailing '/'). */
	public static final String API_HOST_META_DATA = "net.daum.mf.oauth.ApiHost";

	/**
	 * 인증 후 돌아올 URL. 예) clientId "1234", suffix "game" -> "daum1234game://oauth"
	 */
	public static String getAuthorizationCallbackUrl(String clientId, String urlSchemeSuffix)
	{
		return "daum" + clientId.toLowerCase() + (urlSchemeSuffix == null ? "" : urlSchemeSuffix.toLowerCase()) + "://oauth";
	}

	public static boolean isAuthorizationCallbackUrl(String scheme, String clientId, String urlSchemeSuffix)
	{
		return clientId != null && scheme != null
				&& scheme.equalsIgnoreCase(Uri.parse(getAuthorizationCallbackUrl(clientId, urlSchemeSuffix)).getScheme());
	}

	/**
	 * 앱 meta-data의 API 호스트. 없으면 빈 문자열이다.
	 */
	public static String getApiHost(Context context)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String host = info.metaData == null ? null : info.metaData.getString(API_HOST_META_DATA);
			return host == null ? "" : host;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}

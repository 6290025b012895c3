/*
 * Reads SDK settings from the application's meta-data Bundle, fetching it again on every call. A
 * missing package or missing meta-data gives an empty Bundle, so every getter falls back to "" or
 * to false or 0. Most keys share the com.callalin.npaccount. prefix.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * AndroidManifest.xml의 application meta-data에서 SDK 설정 값을 읽는다.
 * 숫자로 적힌 값도 문자열로 돌려주며, 없는 값은 빈 문자열이다.
 */
public final class NXToyApplicationInfoUtil {
    private static final String PREFIX = "com.callalin.npaccount.";
    private static final String SERVER_PREFIX = PREFIX + "server.";
    private static final String STORE_CLIENT_ID = "com.callalin.platform.store.NexonStoreClientId";

    private NXToyApplicationInfoUtil() { }

    private static Bundle getMetaData(Context context) {
        try {
            // Without GET_META_DATA, metaData would be null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getMetaDataString(Context context, String name) {
        // The manifest can yield an Integer, Float, Boolean or String here. String.valueOf turns
        // them into text such as "123" or "true".
        Object value = getMetaData(context).get(name);
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean getMetaDataBoolean(Context context, String name) {
        // "true" in any letter case is true. A missing value gives "" and so false.
        return Boolean.parseBoolean(getMetaDataString(context, name));
    }

    public static String getServiceID(Context context) {
        return getMetaDataString(context, PREFIX + "ServiceId");
    }

    public static String getGameID(Context context) {
        return getMetaDataString(context, PREFIX + "GameId");
    }

    /**
     * 스토어 클라이언트 아이디. NexonStore가 읽는 meta-data와 같은 이름이다.
     */
    public static String getClientID(Context context) {
        // This key does not use the common prefix.
        return getMetaDataString(context, STORE_CLIENT_ID);
    }

    public static int getPushVersion(Context context) {
        String value = getMetaDataString(context, PREFIX + "PushVersion");
        // An empty value gives 0. Any non-integer text, even "2.0", throws NumberFormatException.
        return NXStringUtil.isNull(value) ? 0 : Integer.parseInt(value);
    }

    public static String getAnalyticsServiceID(Context context) {
        return getMetaDataString(context, PREFIX + "AnalyticsServiceId");
    }

    public static String getAnalyticsRegionHost(Context context) {
        return getMetaDataString(context, PREFIX + "AnalyticsRegionHost");
    }

    public static String getGoogleGameAppId(Context context) {
        return getMetaDataString(context, PREFIX + "GoogleGameAppId");
    }

    public static String getGoogleWebClientId(Context context) {
        return getMetaDataString(context, PREFIX + "GoogleWebClientId");
    }

    public static boolean useGuestLoginAlert(Context context) {
        return getMetaDataBoolean(context, PREFIX + "UseGuestLoginAlert");
    }

    public static boolean canSnsConnectWithGuest(Context context) {
        return getMetaDataBoolean(context, PREFIX + "SnsConnectWithGuest");
    }

    /**
     * 서버 종류(Bolt, Push, Store, Page, WebShop)의 기본 URL. 끝에 '/'를 붙이지 않는다.
     */
    public static String getServerURL(Context context, String serverType) {
        // "Bolt" reads com.callalin.npaccount.server.Bolt. A null type would look up a key ending
        // in "null".
        return getMetaDataString(context, SERVER_PREFIX + serverType);
    }
}

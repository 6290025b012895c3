package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry class, with only the members NXAds calls. It keeps what
 * it was given; it talks to no server.
 */
public final class FacebookSdk {
    private static boolean initialized;
    private static boolean debugEnabled;

    private FacebookSdk() { }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }
}

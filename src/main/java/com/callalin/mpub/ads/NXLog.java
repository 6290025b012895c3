package com.callalin.mpub.ads;

import android.util.Log;

/**
 * NXAds logger. Debug lines (which may dump the key bundle) show only in debug mode.
 */
class NXLog {
    private static final String TAG = "NXAds";

    static void d(String msg) {
        if (NXAdsInstance.debugMode) {
            Log.d(TAG, msg);
        }
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}

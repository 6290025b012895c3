/*
 * Writes the analytics messages to Android logcat under the NexonAnalytics tag, at info, warning
 * or error level, with no debug-mode filter.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

class NxLogcat {
    private static final String TAG = "NexonAnalytics";

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}

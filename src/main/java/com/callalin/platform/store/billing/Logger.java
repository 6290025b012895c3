package com.callalin.platform.store.billing;

/**
 * The store's log, written through {@link kr.co.callalin.utility.Logger}.
 */
public class Logger {
    public static void d(String tag, String msg) {
        kr.co.callalin.utility.Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        kr.co.callalin.utility.Logger.e(tag, msg);
    }
}

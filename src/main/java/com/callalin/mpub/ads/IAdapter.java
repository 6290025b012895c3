package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * One tracking SDK, reached only through {@link Reflection}.
 */
interface IAdapter {
    void init(Activity activity, boolean isDebug);

    /**
     * @param eventName the purchase id for a purchase, else null
     * @param eventKey  the upper-cased event key, or "PURCHASE"
     */
    void trackingEvent(Activity activity, String eventName, double price, String currency, String eventKey);
}

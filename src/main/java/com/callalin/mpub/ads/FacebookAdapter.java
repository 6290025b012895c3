/*
 * Sends tracking events to Facebook app events through Reflection. init sets SDK debug logging
 * from isDebug, initializes FacebookSdk and activates app event logging. trackingEvent logs each
 * event with a fresh AppEventsLogger. The Facebook event name comes from the default
 * KeyBundleLoader's FACEBOOK section, and a key without one is dropped. Every event carries the
 * NXAdsInstance user id, plus the device id when it is known. A purchase is logged with its
 * amount, currency and purchase id; other events need checkEventRunnable's consent first.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Adapter for Facebook app events. Event names come from the key bundle's FACEBOOK section.
 */
class FacebookAdapter implements IAdapter {

    public FacebookAdapter() {
    }

    @Override
    public void init(Activity activity, boolean isDebug) {
        try {
            // The three calls run in order inside one try, so if one throws, the calls after it
            // are skipped and a single error is logged.
            Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "setIsDebugEnabled",
                    new Class[]{boolean.class}, isDebug);
            Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "sdkInitialize",
                    new Class[]{Context.class}, activity.getApplicationContext());
            Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "activateApp",
                    new Class[]{Application.class}, activity.getApplication());
        } catch (Throwable t) {
            NXLog.e("Error when initialize Facebook SDK.");
        }
    }

    @Override
    public void trackingEvent(Activity activity, String eventName, double price, String currency, String eventKey) {
        String facebookEvent = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("FACEBOOK", eventKey);

        // Purchases also need a FACEBOOK entry for their key, even though the looked-up name is
        // used only for other events, because logPurchase takes no event name.
        if (facebookEvent == null) {
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("uid", NXAdsInstance.userID);
        if (NXAdsInstance.nexonDeviceID != null) {
            parameters.putString("nexon_device_id", NXAdsInstance.nexonDeviceID);
        }

        try {
            Object logger = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger",
                    new Class[]{Context.class}, activity);
            if (eventKey.equals("PURCHASE")) {
                // For a purchase, the purchase id in eventName travels in the parameters bundle,
                // not as the event name.
                parameters.putString("purchase_id", eventName);
                // BigDecimal.valueOf goes through Double.toString, so a price of 1.99 becomes
                // exactly 1.99 and not the double's long binary expansion. Currency.getInstance
                // throws for a null code or one that is not ISO 4217. The catch below turns that
                // into a logged error, and the purchase is not logged.
                Reflection.invokeInstanceMethod(logger, "logPurchase",
                        new Class[]{BigDecimal.class, Currency.class, Bundle.class},
                        BigDecimal.valueOf(price), Currency.getInstance(currency), parameters);
            } else if (KeyBundleLoader.getDefaultInstance(activity).checkEventRunnable(activity, eventKey, "FACEBOOK")) {
                Reflection.invokeInstanceMethod(logger, "logEvent",
                        new Class[]{String.class, Bundle.class}, facebookEvent, parameters);
            }
        } catch (Throwable t) {
            NXLog.e("Error when invoke Method : AppEventsLogger");
        }
    }
}

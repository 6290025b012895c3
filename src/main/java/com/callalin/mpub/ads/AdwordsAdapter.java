/*
 * Reports tracking events as AdWords conversions by calling
 * AdWordsConversionReporter.reportWithConversionId through Reflection. Both init and trackingEvent
 * read the conversion id and the labels from the default KeyBundleLoader for the activity, and
 * init only logs when the id is absent. A purchase is reported with its price and currency and
 * with the repeat flag set. Any other event must first pass checkEventRunnable, and is then sent
 * without a value, with its repeat flag read from the bundle's REPEAT entry for the same key.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Adapter for AdWords conversion tracking. The conversion id is the key bundle's ADWORDS.CID and
 * each event's label is ADWORDS.&lt;key&gt;.
 */
class AdwordsAdapter implements IAdapter {

    public AdwordsAdapter() {
    }

    @Override
    public void init(Activity activity, boolean isDebug) {
        // A missing id does not stop init; trackingEvent then drops every event at its own null
        // check.
        if (KeyBundleLoader.getDefaultInstance(activity).getCIDForTrackEvent() == null) {
            NXLog.e("AdWords conversion id is missing.");
        }
    }

    @Override
    public void trackingEvent(Activity activity, String eventName, double price, String currency, String eventKey) {
        KeyBundleLoader keyBundle = KeyBundleLoader.getDefaultInstance(activity);
        String conversionId = keyBundle.getCIDForTrackEvent();
        String label = keyBundle.getEventIdForTrackEvent("ADWORDS", eventKey);

        // An event whose key has no ADWORDS label in the bundle is dropped without a log line.
        if (conversionId == null || label == null) {
            return;
        }

        try {
            // Purchases are not gated by checkEventRunnable; every other event is.
            if (eventKey.equals("PURCHASE")) {
                Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter", "reportWithConversionId",
                        new Class[]{Context.class, String.class, String.class, String.class, String.class, boolean.class},
                        activity.getApplicationContext(), conversionId, label, String.valueOf(price), currency, true);
            } else if (keyBundle.checkEventRunnable(activity, eventKey, "ADWORDS")) {
                // Boolean.valueOf gives true only for the string "true", ignoring case, so a
                // missing or null REPEAT entry reports the conversion as not repeatable.
                Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter", "reportWithConversionId",
                        new Class[]{Context.class, String.class, String.class, String.class, String.class, boolean.class},
                        activity.getApplicationContext(), conversionId, label, null, null,
                        Boolean.valueOf(keyBundle.getEventIdForTrackEvent("REPEAT", eventKey)));
            }
        } catch (Throwable t) {
            // Throwable is caught, so any failure in the reflective call ends here, Errors
            // included, and never reaches the caller.
            NXLog.e("Error when invoke static Method : AdWordsConversionReporter.reportWithConversionId");
        }
    }
}

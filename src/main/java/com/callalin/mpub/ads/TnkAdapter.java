/*
 * Reports tracking events to TnK's TnkSession through Reflection: init calls applicationStarted.
 * trackingEvent looks up the event's action name in the default KeyBundleLoader's TNK section. A
 * purchase is sent as buyCompleted with that action name, price and currency. Any other event is
 * sent as actionCompleted, but only after checkEventRunnable agrees. Keys without a TNK action are
 * dropped, and a failed reflective call is caught and logged.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Adapter for TnK. Action names come from the key bundle's TNK section.
 */
class TnkAdapter implements IAdapter {

    public TnkAdapter() {
    }

    @Override
    public void init(Activity activity, boolean isDebug) {
        try {
            Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "applicationStarted",
                    new Class[]{Context.class}, activity);
        } catch (Throwable t) {
            NXLog.e("Error when invoke static Method : TnkSession.applicationStarted");
        }
    }

    @Override
    public void trackingEvent(Activity activity, String eventName, double price, String currency, String eventKey) {
        String tnkAction = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("TNK", eventKey);

        if (tnkAction == null) {
            return;
        }

        try {
            // Purchases are not gated by checkEventRunnable; other events are.
            if (eventKey.equals("PURCHASE")) {
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "buyCompleted",
                        new Class[]{Context.class, String.class, double.class, String.class}, activity, tnkAction, price, currency);
            } else if (KeyBundleLoader.getDefaultInstance(activity).checkEventRunnable(activity, eventKey, "TNK")) {
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "actionCompleted",
                        new Class[]{Context.class, String.class}, activity, tnkAction);
            }
        } catch (Throwable t) {
            NXLog.e("Error when invoke static Method : TnkSession");
        }
    }
}

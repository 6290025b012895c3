/*
 * Drives the Adjust SDK only through reflection, so this class makes no direct calls to it, and
 * each reflected method call catches and logs its own failure. init reads tokens from the
 * KeyBundleLoader singleton, builds an AdjustConfig, starts Adjust, registers one shared lifecycle
 * callback, sends an open event and forwards the launching deep link. trackingEvent builds a fresh
 * AdjustEvent per call: with revenue for PURCHASE, otherwise only after checkEventRunnable allows
 * it. The static adjustDeeplinkUri is shared by init and the callbacks so the same URI is not
 * forwarded twice in a row.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Adapter for integrating Adjust SDK into NXAds.
 * <p>
 * This class implements the IAdapter interface and provides methods for initializing the Adjust SDK,
 * tracking events, and managing lifecycle callbacks for Adjust.
 * </p>
 */
class AdjustAdapter implements IAdapter {

    /**
     * Last URI handed to appWillOpenUrl. It is static so init and onActivityResumed compare
     * against the same value; only a URI that differs from it is forwarded.
     */
    private static Uri adjustDeeplinkUri = null;
    /**
     * Static, so it is shared by every adapter instance; null means no callbacks have been
     * registered with the Application yet.
     */
    private static AdjustLifecycleCallbacks lifecycleCallbacks;
    /**
     * Filled in init by reflection; if the reads fail both stay null, and the environment passed
     * to AdjustConfig becomes null.
     */
    private Object envSandbox;
    private Object envProduction;
    private Object logLevel;

    public AdjustAdapter() {
    }

    /**
     * Initializes the Adjust SDK with the provided activity and debug mode flag.
     * <p>
     * This method sets up Adjust with the appropriate configuration based on the debug mode and registers
     * lifecycle callbacks for Adjust.
     * </p>
     *
     * @param activity   The activity used for initializing Adjust.
     * @param isDebug    Flag indicating if debug mode is enabled.
     */
    @Override
    public void init(Activity activity, boolean isDebug) {
        // Null when the ADJUST section or its TOKEN key is missing, and then init does nothing at
        // all.
        String appToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "TOKEN");
        String openEventToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "OPEN");

        if (appToken != null) {
            try {
                envSandbox = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_SANDBOX");
                envProduction = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_PRODUCTION");
            }catch (Exception e){
                NXLog.e("Error when read Constants Fields.");
            }

            // Casting a null field yields null without error; e.g. isDebug true picks the sandbox
            // constant read above.
            String environment = isDebug ? (String) envSandbox : (String) envProduction;

            Object config = Reflection.createInstance(
                    "com.adjust.sdk.AdjustConfig",
                    new Class[]{Context.class, String.class, String.class},
                    activity, appToken, environment);

            // createInstance is not inside a try here, so a null result is the only failure
            // signal; without a config Adjust cannot be started, so init stops.
            if (config == null) {
                NXLog.e("Error when createInstance : AdjustConfig");
                return;
            }

            if (isDebug) {
                try {
                    // If this read fails, logLevel keeps its previous value (null on first use)
                    // and that value is what setLogLevel receives.
                    logLevel = Reflection.readEnumConstants("com.adjust.sdk.LogLevel", "VERBOSE");
                }catch (Throwable t){
                    NXLog.e("Error when read Enum Constants (LogLevel)");
                }
                try {
                    Reflection.invokeInstanceMethod(config, "setLogLevel",
                            new Class[]{Reflection.forName("com.adjust.sdk.LogLevel")}, logLevel);
                }catch (Throwable t){
                    NXLog.e("Error when Invoke Method : setLogLevel");
                }
            }

            List<Long> appInfo = KeyBundleLoader.getDefaultInstance(activity).getAppInfo();
            Long random0 = 0L;
            Long random1 = 0L;
            Long random2 = 0L;
            Long random3 = 0L;
            Long random4 = 0L;

            // Exactly five values are required; a null list or any other size skips setAppSecret
            // and leaves the list untouched.
            if(appInfo != null && appInfo.size() == 5){
                random0 = appInfo.get(0);
                random1 = appInfo.get(1);
                random2 = appInfo.get(2);
                random3 = appInfo.get(3);
                random4 = appInfo.get(4);
                if (isDebug) {
                    NXLog.d(String.format("appInfo ID: %d\n", random0));
                }

                // Comparing a boxed Long with a long literal unboxes it, so this is a numeric
                // test; any zero entry skips the call.
                if (random0 != 0L && random1 != 0L && random2 != 0L && random3 != 0L && random4 != 0L) {
                    try {
                        Reflection.invokeInstanceMethod(config, "setAppSecret",
                                new Class[]{long.class, long.class, long.class, long.class, long.class}, random0, random1, random2, random3, random4);
                        }catch (Throwable t){
                            NXLog.e("Error when Invoke Method : setAppSecret");
                        }
                }
                // Overwrites the list in place once it has been used, so the values do not stay in
                // the list returned by getAppInfo.
                for(int i = 0; i < appInfo.size(); i++){
                    appInfo.set(i, 0L);
                }
            }

            // Runs after all setters so the config passed to Adjust already carries the
            // environment, log level and app values.
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onCreate",
                        new Class[]{Reflection.forName("com.adjust.sdk.AdjustConfig")}, config);
            }catch (Throwable t) {
                NXLog.e("Invoke Method Error : Adjust.onCreate");
            }

            // Registered once: init runs from every Activity's onCreate.
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new AdjustLifecycleCallbacks();
                // Registered on the Application, so the callbacks fire for every activity in the
                // app, not just the one passed here.
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            // Null when OPEN is missing from the ADJUST section; then no open event is sent.
            if (openEventToken != null) {
                Object adjustEvent = Reflection.createInstance("com.adjust.sdk.AdjustEvent",
                        new Class[]{String.class}, openEventToken);
                try {
                    Reflection.invokeInstanceMethod(adjustEvent, "addCallbackParameter",
                            new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
                }catch (Throwable t) {
                    NXLog.e("Error when invoke instance Method : AdjustEvent.addCallbackParameter.");
                }

                try {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
                            new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, adjustEvent);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke static Method : Adjust.trackEvent");
                }
            }

            // Forwards the launching intent's URI and records it, so onActivityResumed for the
            // same activity does not send it again.
            try {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null && !data.equals(adjustDeeplinkUri)) {
                        Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl",
                                new Class[]{Uri.class, Context.class}, data, activity.getApplicationContext());
                        adjustDeeplinkUri = data;
                    }
                }
            } catch (Throwable t) {
                NXLog.e("Error while loading intent data");
            }
        }
    }

    /**
     * Resumes the Adjust SDK, typically called when an activity is resumed.
     */
    public void onResume() {
        // Not used by the lifecycle callbacks, which call Adjust.onResume on their own for every
        // resumed activity.
        try {
            Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume",
                    null, null);
        }catch (Throwable t) {
            NXLog.e("Error when invoke static Method : Adjust.onResume");
        }
    }

    /**
     * Tracks an event in the Adjust SDK.
     * <p>
     * This method tracks the specified event and optionally tracks revenue if the event is a purchase.
     * </p>
     *
     * @param activity   The activity used for tracking the event.
     * @param eventName  The name of the event to be tracked.
     * @param price      The price associated with the event (if applicable).
     * @param currency   The currency of the price (if applicable).
     * @param eventKey   The key used to track the event in Adjust.
     */
    @Override
    public void trackingEvent(Activity activity,
                              String eventName,
                              double price,
                              String currency,
                              String eventKey) {
        // eventKey selects the token in the ADJUST section; when it is missing the result is null
        // and nothing is tracked.
        String adjustToken = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", eventKey);

        if (adjustToken != null) {
            // PURCHASE skips checkEventRunnable, so purchase events are never deduplicated and are
            // sent on every call.
            if (eventKey.equals("PURCHASE")) {
                Object purchaseEvent = Reflection.createInstance("com.adjust.sdk.AdjustEvent",
                        new Class[]{String.class}, adjustToken);
                try {
                    Reflection.invokeInstanceMethod(purchaseEvent, "setRevenue",
                            new Class[]{double.class, String.class}, price, currency);
                }catch (Throwable t) {
                    NXLog.e("Error when invoke instance Method : setRevenue");
                }
                try {
                    Reflection.invokeInstanceMethod(purchaseEvent, "addCallbackParameter",
                            new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
                }catch (Throwable t) {
                    NXLog.e("Error when invoke instance Method : addCallbackParameter");
                }

                try {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
                            new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, purchaseEvent);
                }catch (Throwable t) {
                    NXLog.e("Error when invoke static Method : Adjust.trackEvent");
                }

            } else if (KeyBundleLoader.getDefaultInstance(activity).checkEventRunnable(activity,
                    eventKey, "ADJUST")) {
                // Reached only when checkEventRunnable allows it. A key not set to true under
                // REPEAT passes only the first time, because checkEventRunnable stores the flag in
                // shared preferences before the event is even built.
                Object adjustEvent = Reflection.createInstance("com.adjust.sdk.AdjustEvent",
                        new Class[]{String.class}, adjustToken);

                try {
                    Reflection.invokeInstanceMethod(adjustEvent, "addCallbackParameter",
                            new Class[]{String.class, String.class}, "uid", NXAdsInstance.userID);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke instance Method : addCallbackParameter");
                }

                // The device ID parameter is added only to non-purchase events, and only after it
                // has been set.
                if (NXAdsInstance.nexonDeviceID != null) {
                    try {
                        Reflection.invokeInstanceMethod(adjustEvent, "addCallbackParameter",
                                new Class[]{String.class, String.class},
                                "nexon_device_id", NXAdsInstance.nexonDeviceID);
                    }catch (Throwable t) {
                        NXLog.e("Error when invoke instance Method : addCallbackParameter");
                    }
                }
                try {
                    Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent",
                            new Class[]{Reflection.forName("com.adjust.sdk.AdjustEvent")}, adjustEvent);
                }catch (Throwable t) {
                    NXLog.e("Error when invoke static Method : Adjust.trackEvent");
                }
            }
        }
    }

    /**
     * Custom implementation of Application.ActivityLifecycleCallbacks for managing Adjust SDK lifecycle events.
     * <p>
     * This inner class handles the activity lifecycle events such as resume, pause, and save instance state,
     * to integrate Adjust SDK properly.
     * </p>
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Restores the values saved in onActivitySaveInstanceState. When userId was not saved,
            // the device's ANDROID_ID is used instead, so a recreated activity still has a user
            // ID.
            if (savedInstanceState != null) {
                NXAdsInstance.userID = savedInstanceState.getString("userId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                NXAdsInstance.debugMode = savedInstanceState.getBoolean("debugMode", false);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    // Same check as in init, so a URI that init already forwarded for this intent
                    // is not sent a second time on resume.
                    if (data != null && !data.equals(adjustDeeplinkUri)) {
                        try {
                            Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl",
                                    new Class[]{Uri.class, Context.class}, data, activity.getApplicationContext());
                        }catch (Throwable t) {
                            NXLog.e("Error when invoke static Method : Adjust.appWillOpenUrl");
                        }
                        // Recorded even when appWillOpenUrl throws, so a URI that failed is not
                        // retried on later resumes.
                        adjustDeeplinkUri = data;
                    }
                }
            } catch (Throwable t) {
                NXLog.e("Error while loading intent data");
            }
            try {
                // Runs for every resumed activity in the application, after any deep link has been
                // forwarded.
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume", null, null);
            }catch (Throwable t) {
                NXLog.e("Error when invoke static method : Adjust.onResume");
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                // Pairs with the onResume call above; every paused activity reports a pause to
                // Adjust.
                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onPause", null, null);
            } catch (Throwable t) {
                NXLog.e("Error when invoke static method : Adjust.onPause");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // No implementation needed
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Saved for every activity so onActivityCreated can restore both values if the
            // activity is recreated.
            outState.putString("userId", NXAdsInstance.userID);
            outState.putBoolean("debugMode", NXAdsInstance.debugMode);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // No implementation needed
        }
    }
}

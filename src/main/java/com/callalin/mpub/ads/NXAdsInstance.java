/*
 * Detects which of four ad and attribution SDKs are on the classpath and routes app lifecycle and
 * tracking calls to a per-SDK adapter. The constructor sets the exist flag on each shared SDKGroup
 * constant. Every later dispatch needs both that flag and the key bundle's "USE" plus constant
 * name setting, so an instance must be built before onCreate for any adapter to be reached.
 * Adapters are created lazily and reused; userID, nexonDeviceID and debugMode are static and
 * shared across instances.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NXAdsInstance {

    /**
     * Set by setUserID, but onCreate overwrites it with the device's ANDROID_ID, so a value set
     * before onCreate is lost.
     */
    static String userID;
    static String nexonDeviceID;

    /**
     * Passed to each adapter's init and checked for the toast in onCreate, so it must be set
     * before onCreate to affect either.
     */
    static boolean debugMode = false;

    private static AdjustAdapter adjustAdapter;
    private static FacebookAdapter facebookAdapter;
    private static TnkAdapter tnkAdapter;
    private static AdwordsAdapter adwordsAdapter;

    /**
     * Synchronized on the class so concurrent first calls create only one adapter; the other three
     * getters follow the same pattern.
     */
    private static synchronized AdjustAdapter getAdjustAdapter() {
        if (adjustAdapter == null) {
            adjustAdapter = new AdjustAdapter();
        }

        return adjustAdapter;
    }

    private static synchronized FacebookAdapter getFacebookAdapter() {
        if (facebookAdapter == null) {
            facebookAdapter = new FacebookAdapter();
        }

        return facebookAdapter;
    }

    private static synchronized TnkAdapter getTnkAdapter() {
        if (tnkAdapter == null) {
            tnkAdapter = new TnkAdapter();
        }

        return tnkAdapter;
    }

    private static synchronized AdwordsAdapter getAdwordsAdapter() {
        if (adwordsAdapter == null) {
            adwordsAdapter = new AdwordsAdapter();
        }

        return adwordsAdapter;
    }

    /**
     * A null argument leaves the previous value in place but still logs it; non-null values are
     * trimmed.
     */
    static void setNexonDeviceID(String nexonDeviceID) {
        if (nexonDeviceID != null)
            NXAdsInstance.nexonDeviceID = nexonDeviceID.trim();
        NXLog.d("Nexon Device ID Setting : " + NXAdsInstance.nexonDeviceID);
    }

    /**
     * Each constant holds the SDK's entry class name and the Class resolved when the enum
     * initializes (null if absent). It also holds a mutable exist flag that starts false and is
     * shared process-wide.
     */
    public enum SDKGroup {
        ADJUST("com.adjust.sdk.Adjust", Reflection.forName("com.adjust.sdk.Adjust"), false),
        FACEBOOK("com.facebook.FacebookSdk", Reflection.forName("com.facebook.FacebookSdk"), false),
        TNK("com.tnkfactory.ad.TnkSession", Reflection.forName("com.tnkfactory.ad.TnkSession"), false),
        ADWORDS("com.google.ads.conversiontracking.AdWordsConversionReporter", Reflection.forName("com.google.ads.conversiontracking.AdWordsConversionReporter"), false);

        private Class classObject;
        private String className;
        private boolean exist;

        SDKGroup(String className, Class classObject, boolean exist) {
            this.classObject = classObject;
            this.className = className;
            this.exist = exist;
        }

        public String getClassName() {
            return className;
        }

        public Class getClassObject() {
            return classObject;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }

    /**
     * Probes each class name again; a class that loads flips its flag to true, and nothing here
     * sets a flag back to false.
     */
    private void setUsedSDK() {

        if (Reflection.forName(SDKGroup.ADJUST.getClassName()) != null) {
            SDKGroup.ADJUST.setExist(true);
        }

        if (Reflection.forName(SDKGroup.TNK.getClassName()) != null) {
            SDKGroup.TNK.setExist(true);
        }

        if (Reflection.forName(SDKGroup.ADWORDS.getClassName()) != null) {
            SDKGroup.ADWORDS.setExist(true);
        }

        if (Reflection.forName(SDKGroup.FACEBOOK.getClassName()) != null) {
            SDKGroup.FACEBOOK.setExist(true);
        }

    }

    NXAdsInstance() {
        setUsedSDK();
    }

    /**
     * Null leaves the current value unchanged; otherwise the value is trimmed, e.g. " u42 "
     * becomes "u42".
     */
    static void setUserID(String userID) {
        if (userID != null)
            NXAdsInstance.userID = userID.trim();
        NXLog.d("user ID Setting : " + NXAdsInstance.userID);
    }

    /**
     * Builds a two-entry diagnostic map. "isExistSDK" maps each constant name to its flag, e.g.
     * ADJUST true and the other three false when only the Adjust class loaded. "keyBundle" holds
     * the loader's JSON key map.
     */
    Map getNXAdsInfo(Activity activity) {

        Map resultInfo = new HashMap();

        Map sdkLoadMap = new HashMap();

        sdkLoadMap.put(SDKGroup.ADJUST.name(), SDKGroup.ADJUST.isExist());
        sdkLoadMap.put(SDKGroup.FACEBOOK.name(), SDKGroup.FACEBOOK.isExist());
        sdkLoadMap.put(SDKGroup.ADWORDS.name(), SDKGroup.ADWORDS.isExist());
        sdkLoadMap.put(SDKGroup.TNK.name(), SDKGroup.TNK.isExist());

        resultInfo.put("isExistSDK", sdkLoadMap);

        KeyBundleLoader loader = KeyBundleLoader.getDefaultInstance(activity);

        Map keyMap = loader.getJsonKeyMap();
        resultInfo.put("keyBundle", keyMap);

        return resultInfo;
    }

    void onCreate(Activity activity) {

        // Replaces any userID already set through setUserID with the Android secure ID.
        userID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Visits constants in declaration order (ADJUST, FACEBOOK, TNK, ADWORDS); the key bundle
        // is asked for "USE" plus the constant name, such as "USEADJUST".
        for (NXAdsInstance.SDKGroup sdkGroup : NXAdsInstance.SDKGroup.values()) {
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdkGroup.name())) {
                switch (sdkGroup) {
                    case ADJUST:
                        getAdjustAdapter().init(activity, debugMode);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().init(activity, debugMode);
                        break;
                    case TNK:
                        getTnkAdapter().init(activity, debugMode);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().init(activity, debugMode);
                        break;
                }
            }
        }

        if (debugMode) {
            Toast.makeText(activity.getApplicationContext(), String.format("NXAds Debug Mode\nVersion %s", "29"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only the Adjust adapter receives resume calls, under the same presence and key bundle checks
     * as onCreate.
     */
    void onResume(Activity activity) {
        if (NXAdsInstance.SDKGroup.ADJUST.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + NXAdsInstance.SDKGroup.ADJUST.name())) {
            getAdjustAdapter().onResume();
        }
    }

    void setDebugMode(boolean debugMode) {
        NXAdsInstance.debugMode = debugMode;
    }

    void trackingEvent(Activity activity, String event) {

        // Normalizes the name, e.g. " level_up " becomes "LEVEL_UP". The ENGLISH locale keeps
        // letters such as i from mapping differently under other default locales. A null event
        // throws here, before any adapter is reached.
        String eventID = event.toUpperCase(Locale.ENGLISH).trim();

        for (NXAdsInstance.SDKGroup sdkGroup : NXAdsInstance.SDKGroup.values()) {
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdkGroup.name())) {
                switch (sdkGroup) {
                    case ADJUST:
                        // Plain events pass a null purchase ID, zero revenue and a null currency
                        // through the same adapter method purchases use.
                        getAdjustAdapter().trackingEvent(activity, null, 0, null, eventID);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(activity, null, 0, null, eventID);
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(activity, null, 0, null, eventID);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(activity, null, 0, null, eventID);
                        break;
                }
            }
        }

    }

    /**
     * Sends the purchase through each enabled adapter's trackingEvent with the fixed event name
     * "PURCHASE"; revenue and currency pass through unchanged.
     */
    void trackingPurchase(Activity activity, String purchaseID, double revenue, String currency) {

        for (NXAdsInstance.SDKGroup sdkGroup : NXAdsInstance.SDKGroup.values()) {
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdkGroup.name())) {
                switch (sdkGroup) {
                    case ADJUST:
                        getAdjustAdapter().trackingEvent(activity, purchaseID, revenue, currency, "PURCHASE");
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(activity, purchaseID, revenue, currency, "PURCHASE");
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(activity, purchaseID, revenue, currency, "PURCHASE");
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(activity, purchaseID, revenue, currency, "PURCHASE");
                        break;
                }
            }
        }
    }

}

package com.callalin.mpub.ads;

import android.app.Activity;

import java.util.Map;

/**
 * NXAds is the public API for integrating hybrid ads tracking services into the Nexon MPUB SDK.
 *
 * NXAds supports the following tracking services:
 * <ul>
 *     <li>Adjust Tracking</li>
 *     <li>Google AdWords Tracking</li>
 *     <li>Facebook SDK Tracking</li>
 *     <li>TnK SDK Tracking</li>
 * </ul>
 */
public class NXAds {

    /**
     * Default instance of {@link NXAdsInstance} used to manage SDK operations.
     */
    private static NXAdsInstance defaultInstance;

    /**
     * Constructor
     */
    private NXAds() {
    }

    /**
     * Retrieves the Default instance of {@link NXAdsInstance}.
     * <p>
     * The instance is lazily initialized and reused unless explicitly modified.
     * </p>
     *
     * @return The default instance of {@link NXAdsInstance}.
     */
    private static synchronized NXAdsInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new NXAdsInstance();
        }
        return defaultInstance;
    }

    /**
     * Retrieves information about the NXAdsInstance.
     *
     * @param context The context used to gather information.
     * @return A map containing information about the NXAdsInstance.
     */
    public static Map getNXAdsInfo(Activity context) {
        return getDefaultInstance().getNXAdsInfo(context);
    }


    /**
     * Initializes the NXAdsInstance for an activity.
     * This method should be called in the `onCreate` method of the activity.
     *
     * @param activity The activity context used for initialization.
     */
    public static void onCreate(Activity activity) {
        getDefaultInstance().onCreate(activity);
    }

    /**
     * Notifies the NXAdsInstance that the activity has resumed.
     * This method should be called in the `onResume` method of the activity.
     *
     * @param activity The activity context.
     */
    public static void onResume(Activity activity) {
        getDefaultInstance().onResume(activity);
    }

    /**
     * Sets the debug mode for the NXAdsInstance.
     *
     * @param mode {@code true} to enable debug mode; {@code false} to disable.
     */
    public static void setDebugMode(boolean mode) {
        getDefaultInstance().setDebugMode(mode);
    }

    /**
     * Sets the Nexon device ID for the NXAdsInstance.
     *
     * @param device The Nexon device ID to set.
     */
    public static void setNexonDeviceID(String device) {
        getDefaultInstance();
        NXAdsInstance.setNexonDeviceID(device);
    }

    /**
     * Sets the User ID for the NXAdsInstance.
     *
     * @param userID The User ID to set.
     */
    public static void setUserID(String userID) {
        getDefaultInstance();
        NXAdsInstance.setUserID(userID);
    }

    /**
     * Tracks an event using the NXAdsInstance.
     *
     * @param context The activity context used for tracking.
     * @param eventKey The key representing the event to track.
     */
    public static void trackingEvent(Activity context, String eventKey) {
        getDefaultInstance().trackingEvent(context, eventKey);
    }

    /**
     * Tracks a purchase event using the NXAdsInstance.
     *
     * @param context The activity context used for tracking.
     * @param eventKey The key representing the purchase event.
     * @param price The price of the purchase.
     * @param priceCurrencyCode The currency code of the price.
     */
    public static void trackingPurchase(Activity context, String eventKey, double price, String priceCurrencyCode) {
        getDefaultInstance().trackingPurchase(context, eventKey, price, priceCurrencyCode);
    }

}

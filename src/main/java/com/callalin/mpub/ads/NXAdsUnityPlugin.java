/*
 * Static entry points for Unity scripts, each forwarding to NXAds and supplying
 * UnityPlayer.currentActivity where an Activity is needed. onCreate also issues onResume
 * immediately afterward, so a single Unity call covers both steps.
 */
package com.callalin.mpub.ads;

import com.unity3d.player.UnityPlayer;

public class NXAdsUnityPlugin {
    public static void onCreate() {
        NXAds.onCreate(UnityPlayer.currentActivity);
        NXAds.onResume(UnityPlayer.currentActivity);
    }

    public static void trackingEvent(String eventID) {
        NXAds.trackingEvent(UnityPlayer.currentActivity, eventID);
    }

    public static void trackingPurchase(String purchaseID, double revenue, String currency) {
        NXAds.trackingPurchase(UnityPlayer.currentActivity, purchaseID, revenue, currency);
    }

    public static void setNexonDeviceId(String nexonDeviceId) {
        NXAds.setNexonDeviceID(nexonDeviceId);
    }

    public static void setUserId(String userId) {
        NXAds.setUserID(userId);
    }

    public static void setDebugMode(boolean flag) {
        NXAds.setDebugMode(flag);
    }

}

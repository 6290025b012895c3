/*
 * Robolectric tests for the ad-tracking wrapper NXAds and its Unity plugin. The real Adjust SDK is
 * pointed at an unreachable loopback address and given a recording package handler, so its events
 * can be read back. The tests read the Facebook, AdWords and TnK classes through their static
 * logs. setUp creates the game activity, runs NXAds.onCreate and onResume, and waits for the
 * Adjust session package. Each test then tracks events or purchases and checks what each SDK
 * recorded. The handler and those logs are static and keep growing across tests, so each test
 * counts entries before it acts and checks only what comes after.
 */
package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.network.IActivityPackageSender;
import com.callalin.core.CoreTest;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NXAdsTest {
    /** Keeps the packages the real Adjust SDK would send, so that nothing leaves this machine. */
    static class RecordingPackageHandler implements IPackageHandler {
        final List<ActivityPackage> packages = new ArrayList<>();
        /**
         * volatile so that a write made by init on another thread is seen by the test thread that
         * reads it in the first test.
         */
        volatile boolean initialized;

        @Override public void init(IActivityHandler activityHandler, Context context, boolean startsSending, IActivityPackageSender sender) { initialized = true; }
        /**
         * synchronized, like has and events, so the SDK thread adding packages and the test thread
         * walking the list never touch the ArrayList at once.
         */
        @Override public synchronized void addPackage(ActivityPackage activityPackage) { packages.add(activityPackage); }
        @Override public void sendFirstPackage() { }
        @Override public void pauseSending() { }
        @Override public void resumeSending() { }
        @Override public void updatePackages(SessionParameters sessionParameters) { }
        @Override public void flush() { }
        @Override public void teardown() { }

        /**
         * Returns true as soon as one recorded package has the given kind and, when eventToken is
         * not null, that event_token parameter; a null token matches any package of the kind, as
         * setUp uses for SESSION.
         */
        synchronized boolean has(ActivityKind kind, String eventToken) {
            for (ActivityPackage activityPackage : packages) {
                if (activityPackage.getActivityKind() == kind && (eventToken == null || eventToken.equals(activityPackage.getParameters().get("event_token")))) {
                    return true;
                }
            }
            return false;
        }

        /** The tracked events, less the OPEN event that each init sends. */
        synchronized List<Map<String, String>> events() {
            List<Map<String, String>> events = new ArrayList<>();
            for (ActivityPackage activityPackage : packages) {
                // The constant is on the left of equals, so a package with no event_token
                // parameter counts as a tracked event instead of throwing.
                if (activityPackage.getActivityKind() == ActivityKind.EVENT && !"op3n01".equals(activityPackage.getParameters().get("event_token"))) {
                    events.add(activityPackage.getParameters());
                }
            }
            return events;
        }
    }

    private static final RecordingPackageHandler adjust = new RecordingPackageHandler();
    private Activity activity;

    @BeforeClass
    public static void keepAdjustOnThisMachine() {
        AdjustFactory.setPackageHandler(adjust);
        // Port 1 on the loopback address, so any connection the SDK opens fails on this machine
        // instead of reaching a server.
        AdjustFactory.setBaseUrl("http://127.0.0.1:1");
        AdjustFactory.setGdprUrl("http://127.0.0.1:1");
        AdjustFactory.setSubscriptionUrl("http://127.0.0.1:1");
        // The install-referrer lookup is turned off, so it sends nothing during tests.
        AdjustFactory.setTryInstallReferrer(false);
    }

    @Before
    public void setUp() throws Exception {
        activity = CoreTest.gameActivity();
        NXAds.onCreate(activity);
        NXAds.onResume(activity);
        // Blocks until Adjust has queued a SESSION package, so each test starts after the SDK has
        // begun its session.
        CoreTest.awaitUntil(() -> adjust.has(ActivityKind.SESSION, null));
    }

    /**
     * Waits until at least count tracked events exist, then returns all of them, including events
     * from earlier tests; callers index from their own before-count.
     */
    private static List<Map<String, String>> adjustEvents(int count) throws InterruptedException {
        CoreTest.awaitUntil(() -> adjust.events().size() >= count);
        // The short pause lets any further event arrive before the list is read, so an unexpected
        // extra event fails the exact comparisons instead of slipping past.
        Thread.sleep(100);
        return adjust.events();
    }

    @Test
    public void onCreateStartsEachPresentSdkThatTheBundleTurnsOn() throws Exception {
        assertTrue(adjust.initialized);
        // The OPEN event is sent from init, possibly after the session package setUp waited for,
        // so the test waits for it before asserting.
        CoreTest.awaitUntil(() -> adjust.has(ActivityKind.EVENT, "op3n01"));
        assertTrue(adjust.has(ActivityKind.EVENT, "op3n01"));
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(AppEventsLogger.getActivations() > 0);
        // TnK is present but turned off in the bundle.
        assertEquals(0, TnkSession.getStarts());
    }

    @Test
    public void eventsReachEachSdkOncePerInstallUnlessRepeated() throws Exception {
        int adjustBefore = adjust.events().size();
        int facebookBefore = AppEventsLogger.getLoggedEvents().size();
        int adwordsBefore = AdWordsConversionReporter.getReports().size();

        // The user ID has spaces around it, and the later checks expect "player-9" without them.
        NXAds.setUserID(" player-9 ");
        NXAds.setNexonDeviceID("device-3");
        // Of these five calls the test expects three events in Adjust, Facebook and AdWords: one
        // tutorial and two levelup. The second tutorial name and the unknown name add nothing.
        NXAds.trackingEvent(activity, "tutorial");
        NXAds.trackingEvent(activity, "Tutorial ");
        NXAds.trackingEvent(activity, "levelup");
        NXAds.trackingEvent(activity, "levelup");
        NXAds.trackingEvent(activity, "no_such_event");

        List<Map<String, String>> events = adjustEvents(adjustBefore + 3);
        List<String> tokens = new ArrayList<>();
        // Only the events past adjustBefore belong to this test; earlier ones come from other
        // tests through the shared handler.
        for (Map<String, String> event : events.subList(adjustBefore, events.size())) {
            tokens.add(event.get("event_token"));
        }
        assertEquals(java.util.Arrays.asList("tut0r1", "l3v3l1", "l3v3l1"), tokens);
        // The first new event is the tutorial one, and its callback parameters must carry both the
        // user ID and the device ID set above.
        String callbackParams = events.get(adjustBefore).get("callback_params");
        assertTrue(callbackParams, callbackParams.contains("player-9") && callbackParams.contains("device-3"));

        List<AppEventsLogger.LoggedEvent> facebook = AppEventsLogger.getLoggedEvents();
        assertEquals(facebookBefore + 3, facebook.size());
        assertEquals("fb_mobile_tutorial_completion", facebook.get(facebookBefore).name);
        assertEquals("player-9", facebook.get(facebookBefore).parameters.getString("uid"));
        assertEquals("device-3", facebook.get(facebookBefore).parameters.getString("nexon_device_id"));

        List<String> adwords = AdWordsConversionReporter.getReports();
        assertEquals(adwordsBefore + 3, adwords.size());
        // The tutorial and levelup reports differ only in label and in the last flag.
        assertEquals("987654321/TutLabel null null false", adwords.get(adwordsBefore));
        assertEquals("987654321/LevelLabel null null true", adwords.get(adwordsBefore + 1));
        // TnK is turned off in the bundle, so it receives no actions.
        assertTrue(TnkSession.getActions().isEmpty());
    }

    @Test
    public void purchasesCarryPriceAndCurrency() throws Exception {
        int adjustBefore = adjust.events().size();
        NXAds.trackingPurchase(activity, "gem_pack", 1.99, "USD");

        Map<String, String> purchase = adjustEvents(adjustBefore + 1).get(adjustBefore);
        assertEquals("pur0h1", purchase.get("event_token"));
        // Only the first four characters are compared, so a revenue string with extra digits such
        // as "1.990" still matches "1.99".
        assertEquals("1.99", purchase.get("revenue").substring(0, 4));
        assertEquals("USD", purchase.get("currency"));

        List<AppEventsLogger.LoggedEvent> facebook = AppEventsLogger.getLoggedEvents();
        AppEventsLogger.LoggedEvent facebookPurchase = facebook.get(facebook.size() - 1);
        // compareTo ignores scale, while BigDecimal.equals would treat 1.990 and 1.99 as
        // different.
        assertEquals(0, facebookPurchase.amount.compareTo(new java.math.BigDecimal("1.99")));
        assertEquals("USD", facebookPurchase.currency.getCurrencyCode());
        assertEquals("gem_pack", facebookPurchase.parameters.getString("purchase_id"));

        List<String> adwords = AdWordsConversionReporter.getReports();
        // The last AdWords report carries the price and currency passed to trackingPurchase.
        assertEquals("987654321/PurchaseLabel 1.99 USD true", adwords.get(adwords.size() - 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void infoReportsThePresentSdksAndTheBundle() {
        Map<String, Object> info = NXAds.getNXAdsInfo(activity);
        Map<String, Boolean> present = (Map<String, Boolean>) info.get("isExistSDK");
        assertTrue(present.get("ADJUST"));
        assertTrue(present.get("FACEBOOK"));
        // TnK is reported as present even though the bundle turns it off.
        assertTrue(present.get("TNK"));
        assertTrue(present.get("ADWORDS"));
        Map<String, Object> bundle = (Map<String, Object>) info.get("keyBundle");
        // USEFLAG.USETNK is the string "false", which matches TnK never starting in the first
        // test.
        assertEquals("false", ((Map<String, Object>) bundle.get("USEFLAG")).get("USETNK"));
    }

    @Test
    public void unityPluginTracksThroughTheCurrentActivity() throws Exception {
        // The plugin methods take no activity, so the test first sets the activity they use.
        UnityPlayer.currentActivity = activity;
        int facebookBefore = AppEventsLogger.getLoggedEvents().size();
        NXAdsUnityPlugin.setUserId("unity-user");
        // The upper-case "LEVELUP" still maps to Facebook's level-achieved event, so the plugin's
        // event names do not depend on case.
        NXAdsUnityPlugin.trackingEvent("LEVELUP");

        List<AppEventsLogger.LoggedEvent> facebook = AppEventsLogger.getLoggedEvents();
        assertEquals(facebookBefore + 1, facebook.size());
        assertEquals("fb_mobile_level_achieved", facebook.get(facebookBefore).name);
        assertEquals("unity-user", facebook.get(facebookBefore).parameters.getString("uid"));
        // Tracking through the plugin leaves the Facebook SDK's debug mode off.
        assertFalse(FacebookSdk.isDebugEnabled());
    }
}

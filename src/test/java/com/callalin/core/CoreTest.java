/*
 * Robolectric tests of the core layer against a local server that is started once for the class.
 * They cover start-up from the manifest, activity observers, storing sessions, request headers and
 * posting, login option storage and the forwarding of install referrers. The public static helpers
 * prepare the device and an Activity, and turn listener-based calls into blocking ones by running
 * the main looper until an AtomicReference holds the answer. The core's singletons keep their
 * state between tests in one process, so some assertions depend on what earlier steps wrote.
 */
package com.callalin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPToyApplication;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.NXPInstallReferrerReceiver;
import com.callalin.standin.AccountService;
import com.callalin.standin.PushService;
import com.callalin.standin.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * As a static ClassRule, before runs once ahead of all tests in the class and after runs once
     * when they are done.
     */
    @ClassRule
    public static final StandIn server = new StandIn();

    /** A test class's stand-in server, started before its tests and stopped after them. */
    public static class StandIn extends ExternalResource {
        /**
         * Set in before; the accessors below throw if they are called before the server has
         * started.
         */
        private StandInServer server;

        @Override
        protected void before() throws Exception {
            server = StandInServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public AccountService account() {
            return server.account();
        }

        public PushService push() {
            return server.push();
        }

        public List<Map<String, Object>> getAnalyticsBatches() {
            return server.getAnalyticsBatches();
        }
    }

    /** The game's Activity, on a device with an ANDROID_ID that holds the permissions the manifest asks for. */
    public static Activity gameActivity() {
        // Robolectric's application is the class the manifest names, which is the
        // NXPToyApplication the first test checks for.
        Application application = RuntimeEnvironment.getApplication();
        // The common preferences keep the ANDROID_ID as uuid2 when they start.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        NXToyCommonPreferenceController.getInstance().initialize(application);
        // BILLING is passed as a string because android.Manifest.permission has no constant for
        // it.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
        // setup runs the Activity through create, start and resume, so it is live and can host
        // dialogs.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Signs this device's guest in. */
    public static NXToyLoginResult loginAsGuest(NPAccount account, Activity activity) throws InterruptedException {
        // a::set is the login listener; call waits for it and the cast expects a login result.
        return (NXToyLoginResult) call(a -> account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), a::set));
    }

    /** A server's base URL, as the manifest's settings give it. */
    public static String serverUrl(NXPApplicationConfigInterface.ServerType type) {
        // The Bolt URL from here is used below to build an address that nothing listens on.
        return NXPApplicationConfigManager.getInstance().getServerURL(type).getUrl();
    }

    /**
     * An implementation starts the request and must pass answer::set, or an equal setter, as the
     * listener.
     */
    public interface Call {
        void run(AtomicReference<NXToyResult> answer);
    }

    /** Makes a call that answers through its listener and waits for the answer. */
    public static NXToyResult call(Call call) throws InterruptedException {
        // The reference starts empty. If nothing is set within 15 seconds, await returns null
        // instead of throwing, and the caller's assertions fail on that null.
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        call.run(answer);
        return await(answer);
    }

    /** The shown dialog of the dialog fragment with this tag, once the main looper has run; null if none. */
    public static Dialog dialog(Activity activity, String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog just shown is found
        // and showing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has this tag, when it has no dialog yet, or when its dialog is not
        // showing.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    /** Waits until the dialog fragment with this tag shows its dialog. */
    public static Dialog shownDialog(Activity activity, String tag) throws InterruptedException {
        awaitUntil(() -> dialog(activity, tag) != null);
        // Looks up the dialog again after waiting; after the 15-second limit this may still be
        // null.
        return dialog(activity, tag);
    }

    /** A person's taps are apart in time; the views drop taps that come too close. */
    public static void click(View view) {
        // Moves the main looper's clock on by one second, which also runs any task due in that
        // second, before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Runs the main looper until done, for 15 seconds at most. */
    public static void awaitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time. Each round runs the main looper and then sleeps 5 ms,
        // so background threads, such as network ones, can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the postman has answered. */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Returns the stored value, or null if the limit was reached.
        awaitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void applicationStartsTheCoreFromTheManifest() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof NXPToyApplication);
        assertSame(application, NXPApplicationManager.getInstance().getApplication());
        // The expected ids are the values the application loads from its configuration at start.
        assertEquals("1000", NXPApplicationConfigManager.getInstance(true).getServiceId());
        assertEquals("store-client", NXPApplicationConfigManager.getInstance().getStoreClientId());
        assertEquals(1, NXPApplicationConfigManager.getInstance().getPushVersion());
        assertEquals("100000000001", NXPApplicationConfigManager.getInstance().getGoogleGameAppId());

        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        // Start-up fills in the device uuid, locale and country, so none of them is empty.
        assertFalse(preferences.getUUID().isEmpty());
        assertFalse(preferences.getLocale().isEmpty());
        assertFalse(preferences.getCountry().isEmpty());
        assertEquals("1000", NXToySessionManager.getInstance().getSession().getServiceId());
        // The file name of this service's preferences is recorded in the default preferences.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(application)
                .getStringSet(NXToyCommonPreferenceController.KEY_SET_NAME, null).contains("NPACommon.1000"));

        // Counts how many times application start-up calls the callback.
        final List<Application> created = new ArrayList<>();
        NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks callback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
            @Override
            public void onCreate(Application app) {
                created.add(app);
            }
        };
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(callback);
        // The same callback is added twice on purpose.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(callback);
        // Calling onCreate by hand runs the application's start-up a second time within this test.
        application.onCreate();
        // Removed before the assertion, so later onCreate calls in this process do not reach it.
        NXPApplicationLifeCycleManager.getInstance().removeApplicationLifeCycleCallbacks(callback);
        // A single entry shows that a callback added twice is called only once per onCreate.
        assertEquals(Arrays.asList(application), created);
    }

    /** An activity observer that hears each destroy and, when leaving, removes itself on it. */
    private static class DestroyObserver implements Application.ActivityLifecycleCallbacks {
        /**
         * Shared between observers, so it records the order in which they are called.
         */
        final List<String> heard;
        final boolean leaving;

        DestroyObserver(List<String> heard, boolean leaving) {
            this.heard = heard;
            this.leaving = leaving;
        }

        public void onActivityDestroyed(Activity activity) {
            heard.add(leaving ? "leaving" : "staying");
            if (leaving) {
                // Removing itself while the manager is calling its observers is the case under
                // test.
                NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
            }
        }
        public void onActivityCreated(Activity activity, Bundle state) { }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    }

    @Test
    public void anActivityObserverMayRemoveItselfWhileItIsCalled() throws Exception {
        NXPActivityLifecycleCallbackManager manager = NXPActivityLifecycleCallbackManager.getInstance();
        manager.registerToApplication(RuntimeEnvironment.getApplication());
        // The one callback the manager handed to the Application (of this process's first test).
        Field field = NXPActivityLifecycleCallbackManager.class.getDeclaredField("lifeCycleCallbacks");
        // Calling the registered callback directly stands in for the Application's own dispatch,
        // with no real Activity destroyed.
        field.setAccessible(true);
        Application.ActivityLifecycleCallbacks application = (Application.ActivityLifecycleCallbacks) field.get(manager);

        List<String> heard = new ArrayList<>();
        DestroyObserver leaving = new DestroyObserver(heard, true);
        DestroyObserver staying = new DestroyObserver(heard, false);
        // Order matters: staying is added first and leaving second.
        manager.addActivityLifecycleCallbacks(staying);
        manager.addActivityLifecycleCallbacks(leaving);
        // Built but not created; it is only the argument passed to the callback.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // First dispatch: staying, then leaving, which removes itself. Second dispatch: staying
        // only. That gives [staying, leaving, staying]; removal during dispatch must neither throw
        // nor skip staying.
        application.onActivityDestroyed(activity);
        application.onActivityDestroyed(activity);
        // Removed so that destroys in later tests do not reach it.
        manager.removeActivityLifecycleCallbacks(staying);
        assertEquals(Arrays.asList("staying", "leaving", "staying"), heard);
    }

    @Test
    public void sessionIsSavedReloadedBackedUpRestoredAndRemoved() {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        // Nothing backed up yet: a new manager can still describe itself and restore an empty session.
        NXToySessionManager started = new NXToySessionManager();
        // A second manager, initialized before anything is backed up, must still work.
        started.initialize(RuntimeEnvironment.getApplication());
        assertNotNull(started.toString());

        NXToySession session = new NXToySession();
        session.setNpsn(42L);
        session.setNPToken("token-42");
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
        manager.setSession(session);
        manager.setSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue(), true);

        // loadSession reads back from storage, so the values below show they were saved.
        manager.loadSession();
        assertEquals(42L, manager.getSession().getNpsn());
        assertEquals("token-42", manager.getSession().getNptoken());
        assertTrue(manager.getSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue()));
        // Facebook was never enabled, so its flag reads false.
        assertFalse(manager.getSnsEnable(NXToyLoginType.LoginTypeFaceBook.getValue()));

        manager.backupToLastSession();
        // Removing the session sets npsn to 0 and clears the SNS flags but keeps the service id,
        // 1000.
        manager.removeSession();
        assertEquals(0L, manager.getSession().getNpsn());
        assertEquals("1000", manager.getSession().getServiceId());
        assertFalse(manager.getSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue()));

        // This second backup overwrites the first one (npsn 42) with the removed, empty session.
        manager.backupToLastSession();
        session.setNpsn(43L);
        manager.setSession(session);
        // Restoring replaces the session just set with npsn 43 by the latest backup, so npsn is 0,
        // neither 42 nor 43.
        manager.restoreLastSession();
        assertEquals(0L, manager.getSession().getNpsn());
    }

    @Test
    public void boltRequestCarriesSessionHeadersAndGoesThroughThePostman() throws Exception {
        // The gaid header checked below is a keyed HMAC-SHA256 of this id, written in hex.
        NXToyCommonPreferenceController.getInstance().setAdvertisingId("ad-id");
        NXToySession session = new NXToySession();
        session.setNpsn(7L);
        session.setNPToken("token-7");
        session.setServiceId("1000");
        // setRequestHeader reads this session, so it has to be set before the request is built.
        NXToySessionManager.getInstance().setSession(session);

        final Map<String, Object> body = new HashMap<>();
        body.put("key", "value");
        NXToyBoltRequest request = new NXToyBoltRequest() {
            {
                // The instance initializer of this anonymous subclass runs the request's own setup
                // methods while it is built.
                setMethod(NXToyRequestMethod.POST);
                setRequestHeader();
                setMessageBody(body);
            }
        };
        request.addPathToHttpURL("/service/info");
        Map<String, String> headers = request.getMessageHeader();
        assertEquals("7", headers.get("npsn"));
        // npparams carries JSON written as hex of its UTF-8 bytes; the test looks for substrings,
        // so the order of the fields does not matter.
        assertTrue(headers.get("npparams").contains(NXByteUtil.bytesToHexString("\"svcID\":\"1000\"".getBytes("UTF-8"))));
        assertTrue(headers.get("npparams").contains(NXByteUtil.bytesToHexString("\"npToken\":\"token-7\"".getBytes("UTF-8"))));
        assertEquals(NXCrypto.encodeHmacSha256ToHexString("NexonUser", "ad-id"), headers.get("gaid"));
        // The message body is the map written as compact JSON.
        assertEquals("{\"key\":\"value\"}", new String(request.getMessageBody(), "UTF-8"));

        // The postman parses the response into this class, so the cast below holds even for
        // errors.
        request.setResultClass(ServiceInfoResult.class);
        final AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        ServiceInfoResult result = (ServiceInfoResult) await(answer);
        assertEquals(0, result.errorCode);
        assertEquals("1000", result.result.serviceId);
        assertEquals(7L, result.result.npsn);
        // The server sends back the uuid it received, which must equal the device uuid in the
        // preferences.
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), result.result.uuid);

        // An unknown path and an unreachable server both give the request's result class with an error.
        request.addPathToHttpURL("/missing");
        // Reset to null so await waits for the new answer instead of returning the previous one.
        answer.set(null);
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        assertEquals(NXToyErrorCode.SERVER_RESPONSE_ERROR.getCode(), ((ServiceInfoResult) await(answer)).errorCode);
        // No server listens on port 1 of the stand-in's host.
        String bolt = serverUrl(NXPApplicationConfigInterface.ServerType.Bolt);
        // For a base URL on port 54321, ":54321" becomes ":1" and the host stays the same.
        request.setHttpURLWithoutPath(bolt.replace(":" + Uri.parse(bolt).getPort(), ":1"));
        answer.set(null);
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        ServiceInfoResult failed = (ServiceInfoResult) await(answer);
        assertEquals(NXToyErrorCode.NETWORK_ERROR.getCode(), failed.errorCode);
        // Even a network failure yields a result whose nested result object is not null.
        assertNotNull(failed.result);
    }

    @Test
    public void optionsAreStoredAndReadBack() {
        // -5 is not a valid login type, so it is left out of the list that is stored.
        NPOptions options = new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(), -5,
                NXToyLoginType.LoginTypeNXCom.getValue()));
        options.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(options);

        NPOptions read = NPOptionManager.getInstance().getOptions();
        // The valid types come back in the order they were given.
        assertEquals(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(), NXToyLoginType.LoginTypeNXCom.getValue()), read.getLoginTypeList());
        assertTrue(read.isNgsmEnabled());
        assertFalse(read.isGoogleSignInInsteadOfGcidLogin());
        // Setting options also stores the list as the common preferences' default login types.
        assertEquals(read.getLoginTypeList(), NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList());

        // Only invalid types are refused and leave the list; only the default type resets it to empty.
        NPOptionManager.getInstance().setOptions(new NPOptions(Arrays.asList(12345)));
        // A list of nothing but the invalid type 12345 is refused, and the previous list stays.
        assertEquals(read.getLoginTypeList(), NPOptionManager.getInstance().getOptions().getLoginTypeList());
        NPOptionManager.getInstance().setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeDefault.getValue())));
        assertTrue(NPOptionManager.getInstance().getOptions().getLoginTypeList().isEmpty());
        // NGSM stays enabled although neither later NPOptions object set it, so setting these
        // options does not reset that flag.
        assertTrue(NPOptionManager.getInstance().getOptions().isNgsmEnabled());
    }

    public static class CountingReceiver extends BroadcastReceiver {
        /**
         * Static, because the receiver is created from the class name in the meta-data and the
         * test never holds that instance.
         */
        static final List<String> referrers = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            referrers.add(intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void installReferrerReachesTheReceiversNamedInItsMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, NXPInstallReferrerReceiver.class);
        // The intent names the receiver's component, which lets the receiver find its own
        // meta-data by that name.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setComponent(component).putExtra("referrer", "utm_source=test");

        // The manifest's receiver has no meta-data: nothing is forwarded and nothing throws.
        new NXPInstallReferrerReceiver().onReceive(context, intent);
        // The list is still empty, so nothing was forwarded.
        assertTrue(CountingReceiver.referrers.isEmpty());

        ActivityInfo info = new ActivityInfo();
        info.name = component.getClassName();
        info.packageName = context.getPackageName();
        info.metaData = new Bundle();
        // One entry names CountingReceiver and the other names a class that does not exist.
        info.metaData.putString("com.android.vending.INSTALL_REFERRER_1", CountingReceiver.class.getName());
        info.metaData.putString("com.android.vending.INSTALL_REFERRER_2", "no.such.Receiver");
        shadowOf(context.getPackageManager()).addOrUpdateReceiver(info);
        new NXPInstallReferrerReceiver().onReceive(context, intent);
        // Only the class that exists hears the intent, and the referrer arrives unchanged; the
        // missing class is skipped without an exception.
        assertEquals(Arrays.asList("utm_source=test"), CountingReceiver.referrers);
    }

    /**
     * The shape the postman fills from the server's JSON: errorCode comes from NXToyResult, and
     * the rest is the nested result.
     */
    public static class ServiceInfoResult extends NXToyResult {
        /**
         * Set when the object is created, so result is not null even when a request fails.
         */
        public ResultSet result = new ResultSet();

        public static class ResultSet {
            public String serviceId;
            public String uuid;
            public long npsn;
        }
    }
}

package com.callalin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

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
import com.callalin.platform.NXPInstallReferrerReceiver;
import com.callalin.standin.StandInServer;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.callalin.mdev.android.permission.NXPPermission;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public interface Call {
        void run(AtomicReference<NXToyResult> answer);
    }

    /** Makes a call that answers through its listener and waits for the answer. */
    public static NXToyResult call(Call call) throws InterruptedException {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        call.run(answer);
        return await(answer);
    }

    /** Waits until the dialog fragment with this tag shows its dialog. */
    public static Dialog shownDialog(Activity activity, String tag) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment.getDialog();
            }
            Thread.sleep(5);
        }
        return null;
    }

    /** A person's taps are apart in time; the views drop taps that come too close. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Runs the main looper until the postman has answered. */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get();
    }

    @Test
    public void applicationStartsTheCoreFromTheManifest() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof NXPToyApplication);
        assertSame(application, NXPApplicationManager.getInstance().getApplication());
        assertEquals("1000", NXPApplicationConfigManager.getInstance(true).getServiceId());
        assertEquals("store-client", NXPApplicationConfigManager.getInstance().getStoreClientId());
        assertEquals(1, NXPApplicationConfigManager.getInstance().getPushVersion());
        assertEquals("100000000001", NXPApplicationConfigManager.getInstance().getGoogleGameAppId());

        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        assertFalse(preferences.getUUID().isEmpty());
        assertFalse(preferences.getLocale().isEmpty());
        assertFalse(preferences.getCountry().isEmpty());
        assertEquals("1000", NXToySessionManager.getInstance().getSession().getServiceId());
        // The file name of this service's preferences is recorded in the default preferences.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(application)
                .getStringSet(NXToyCommonPreferenceController.KEY_SET_NAME, null).contains("NPACommon.1000"));

        final List<Application> created = new ArrayList<>();
        NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks callback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
            @Override
            public void onCreate(Application app) {
                created.add(app);
            }
        };
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(callback);
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(callback);
        application.onCreate();
        NXPApplicationLifeCycleManager.getInstance().removeApplicationLifeCycleCallbacks(callback);
        assertEquals(Arrays.asList(application), created);
    }

    @Test
    public void sessionIsSavedReloadedBackedUpRestoredAndRemoved() {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        // Nothing backed up yet: the manager can still describe itself and restore an empty session.
        assertNotNull(manager.toString());

        NXToySession session = new NXToySession();
        session.setNpsn(42L);
        session.setNPToken("token-42");
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
        manager.setSession(session);
        manager.setSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue(), true);

        manager.loadSession();
        assertEquals(42L, manager.getSession().getNpsn());
        assertEquals("token-42", manager.getSession().getNptoken());
        assertTrue(manager.getSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue()));
        assertFalse(manager.getSnsEnable(NXToyLoginType.LoginTypeFaceBook.getValue()));
        assertFalse(manager.toString().contains("token-42"));

        manager.backupToLastSession();
        manager.removeSession();
        assertEquals(0L, manager.getSession().getNpsn());
        assertEquals("1000", manager.getSession().getServiceId());
        assertFalse(manager.getSnsEnable(NXToyLoginType.LoginTypeGoogle.getValue()));

        manager.backupToLastSession();
        session.setNpsn(43L);
        manager.setSession(session);
        manager.restoreLastSession();
        assertEquals(0L, manager.getSession().getNpsn());
    }

    @Test
    public void boltRequestCarriesSessionHeadersAndGoesThroughThePostman() throws Exception {
        NXToyCommonPreferenceController.getInstance().setAdvertisingId("ad-id");
        NXToySession session = new NXToySession();
        session.setNpsn(7L);
        session.setNPToken("token-7");
        session.setServiceId("1000");
        NXToySessionManager.getInstance().setSession(session);

        final Map<String, Object> body = new HashMap<>();
        body.put("key", "value");
        NXToyBoltRequest request = new NXToyBoltRequest() {
            {
                setMethod(NXToyRequestMethod.POST);
                setRequestHeader();
                setMessageBody(body);
            }
        };
        request.addPathToHttpURL("/service/info");
        Map<String, String> headers = request.getMessageHeader();
        assertEquals("7", headers.get("npsn"));
        String npparams = new String(hexToBytes(headers.get("npparams")), "UTF-8");
        Map<?, ?> params = new Gson().fromJson(npparams, Map.class);
        assertEquals("1000", params.get("svcID"));
        assertEquals("token-7", params.get("npToken"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("NexonUser".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(bytesToHex(mac.doFinal("ad-id".getBytes("UTF-8"))), headers.get("gaid"));
        assertEquals("{\"key\":\"value\"}", new String(request.getMessageBody(), "UTF-8"));

        request.setResultClass(ServiceInfoResult.class);
        final AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        ServiceInfoResult result = (ServiceInfoResult) await(answer);
        assertEquals(0, result.errorCode);
        assertEquals("1000", result.result.serviceId);
        assertEquals(7L, result.result.npsn);
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), result.result.uuid);

        // An unknown path and an unreachable server both give the request's result class with an error.
        request.addPathToHttpURL("/missing");
        answer.set(null);
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        assertEquals(NXToyErrorCode.SERVER_RESPONSE_ERROR.getCode(), ((ServiceInfoResult) await(answer)).errorCode);
        request.setHttpURLWithoutPath("http://127.0.0.1:1/bolt");
        answer.set(null);
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        ServiceInfoResult failed = (ServiceInfoResult) await(answer);
        assertEquals(NXToyErrorCode.NETWORK_ERROR.getCode(), failed.errorCode);
        assertNotNull(failed.result);
    }

    @Test
    public void optionsAreStoredAndReadBack() {
        NPOptions options = new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(), -5,
                NXToyLoginType.LoginTypeNXCom.getValue()));
        options.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(options);

        NPOptions read = NPOptionManager.getInstance().getOptions();
        assertEquals(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(), NXToyLoginType.LoginTypeNXCom.getValue()), read.getLoginTypeList());
        assertTrue(read.isNgsmEnabled());
        assertFalse(read.isGoogleSignInInsteadOfGcidLogin());
        assertEquals(read.getLoginTypeList(), NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList());

        // Only the default type resets the list to empty; the flags stay as they were.
        NPOptionManager.getInstance().setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeDefault.getValue())));
        assertTrue(NPOptionManager.getInstance().getOptions().getLoginTypeList().isEmpty());
        assertTrue(NPOptionManager.getInstance().getOptions().isNgsmEnabled());
    }

    public static class CountingReceiver extends BroadcastReceiver {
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
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setComponent(component).putExtra("referrer", "utm_source=test");

        // The manifest's receiver has no meta-data: nothing is forwarded and nothing throws.
        new NXPInstallReferrerReceiver().onReceive(context, intent);
        assertTrue(CountingReceiver.referrers.isEmpty());

        ActivityInfo info = new ActivityInfo();
        info.name = component.getClassName();
        info.packageName = context.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putString("com.android.vending.INSTALL_REFERRER_1", CountingReceiver.class.getName());
        info.metaData.putString("com.android.vending.INSTALL_REFERRER_2", "no.such.Receiver");
        shadowOf(context.getPackageManager()).addOrUpdateReceiver(info);
        new NXPInstallReferrerReceiver().onReceive(context, intent);
        assertEquals(Arrays.asList("utm_source=test"), CountingReceiver.referrers);
    }

    @Test
    public void permissionInfoIsReadFromJson() {
        NXPRequestPermissionInfo info = new Gson().fromJson(
                "{\"title\":\"Storage\",\"requestPermissionsHashMap\":{\"android.permission.CAMERA\":{\"name\":\"android.permission.CAMERA\",\"option\":1}}}",
                NXPRequestPermissionInfo.class);
        assertEquals("Storage", info.getTitle());
        assertTrue(info.getVisibleImage());
        assertTrue(info.getVisiblePrefix());
        assertEquals(Arrays.asList("android.permission.CAMERA"), Arrays.asList(info.toArrayRequestPermissions()));
        assertEquals(PackageManager.PERMISSION_DENIED, info.toArrayRequestPermissionResults()[0]);
        assertEquals(NXPPermission.PERMISSION_REQUIRED, info.getRequestPermissionsHashMap().get("android.permission.CAMERA").getOption());
    }

    public static class ServiceInfoResult extends NXToyResult {
        public ResultSet result = new ResultSet();

        public static class ResultSet {
            public String serviceId;
            public String uuid;
            public long npsn;
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

/*
 * Robolectric tests for push features on a guest session: FCM setup and handing on the stored
 * token; data messages turned into a system notification in the background or a Unity message in
 * the foreground; push registration, agreement, policy and SMS state kept by the `server` class
 * rule; the push/SMS settings dialog; and local notifications scheduled through AlarmManager.
 * `setUp` signs in and registers a launcher activity, so a notification has an activity to open.
 * The helpers fake whether the process is in the foreground, read posted notifications, and mark
 * packages as installed through Robolectric's shadows.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.callalin.core.CoreTest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.toy.android.ui.push.NXPPushSettingDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A JUnit ClassRule is set up once for the whole class, so the state it keeps is shared by
     * every test here. `push()` exposes the registered tokens per user.
     */
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Application application;
    private Activity activity;
    private NPAccount account;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
        // Registration and the policy calls below work for the signed-in user; `getNpsn()` reads
        // this session.
        CoreTest.loginAsGuest(account, activity);
        // The game's launcher activity, which a notification opens.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        // Registered so that a package-manager query for this package's launcher intent resolves
        // to an activity instead of coming back empty.
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = application.getPackageName();
        resolveInfo.activityInfo.name = Activity.class.getName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    /**
     * Replaces the shadow's running-process list with a single entry for this package, at
     * importance FOREGROUND or CACHED. Code that checks process importance then sees the app as in
     * front or not.
     */
    private void inForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(application.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Every notification posted so far in this test. Callers read the last one as the newest.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Adds the package to Robolectric's package manager, so lookups find it installed.
     */
    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void gcmInitNeedsPlayServicesAndHandsOnTheStoredToken() throws Exception {
        final List<Integer> results = new ArrayList<>();
        account.gcmInit(activity, results::add, false, "sender-1");
        // Neither Play services package is installed yet, so the first result is 1 and no token
        // fetch happens.
        assertEquals(Integer.valueOf(1), results.get(0));

        installPackage("com.google.android.gms");
        installPackage("com.android.vending");
        // Without a stored token the fetch fails here (no Firebase app): that is no success.
        final List<Integer> fetched = new CopyOnWriteArrayList<>();
        account.gcmInit(activity, fetched::add, false, "sender-1");
        CoreTest.awaitUntil(() -> !fetched.isEmpty());
        assertNotEquals(Integer.valueOf(0), fetched.get(0));

        // With a token already stored, this overload hands it to the first callback and reports 0
        // to the second. That 0 is `results.get(1)`, since entry 0 still holds the 1 from the
        // first call.
        new NPFcmUtil().storeRegistrationToken(application, "device-token-1");
        final List<String> tokens = new ArrayList<>();
        account.gcmInit(activity, tokens::add, results::add, false, "sender-1");
        assertEquals(Integer.valueOf(0), results.get(1));
        assertEquals("device-token-1", tokens.get(0));
    }

    @Test
    public void dataMessageBecomesANotificationOrAUnityMessage() {
        NXPBaseFcmMessagingService service = Robolectric.buildService(NXPBaseFcmMessagingService.class).create().get();
        // Data-only message: title and body carry the text, and `meta` holds a JSON object.
        RemoteMessage message = new RemoteMessage.Builder("1000@fcm.googleapis.com").setMessageId("m-1")
                .addData("senderNPSN", "9").addData("title", "Event").addData("body", "Double XP now").addData("meta", "{\"force\":\"yes\"}").build();

        // In the background the message becomes a system notification with the message's title and
        // body. Its content intent has to be an immutable PendingIntent.
        inForeground(false);
        service.onMessageReceived(message);
        Notification posted = notifications().get(notifications().size() - 1);
        assertEquals("Event", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double XP now", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(posted.contentIntent.isImmutable());

        // In the foreground nothing is posted; instead a Unity message goes to object "NPAccount",
        // method "OnReceiveNotification". Index `sent` is the first message this call added.
        inForeground(true);
        int sent = UnityPlayer.getSentMessages().size();
        service.onMessageReceived(message);
        String[] toUnity = UnityPlayer.getSentMessages().get(sent);
        assertEquals("NPAccount", toUnity[0]);
        assertEquals("OnReceiveNotification", toUnity[1]);
    }

    @Test
    public void pushSettingsChangeTheServersStateForTheUser() throws Exception {
        // The server keys tokens by this user number from the guest login.
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        new NPFcmUtil().storeRegistrationToken(application, "device-token-2");
        // `call` runs the callback-style method and returns the result its callback received.
        // Registering sends the token stored just above, and unregistering is expected to clear
        // every token for the user.
        assertEquals(0, call(a -> account.registerPush(a::set)).errorCode);
        assertTrue(server.push().getTokens(npsn).contains("device-token-2"));
        assertEquals(0, call(a -> account.unregisterPush(a::set)).errorCode);
        assertTrue(server.push().getTokens(npsn).isEmpty());

        // Only the result type is checked for the agreement call; its value 1 is passed through.
        assertTrue(call(a -> account.setPushAgreement(1, a::set)) instanceof NXToyOnPushResult);
        // Round trip: one policy key set to false is expected to read back as false from
        // `getPushPolicy`.
        NXPPushPolicies policies = new NXPPushPolicies();
        policies.policies.put("night", false);
        call(a -> account.setPushPolicy(policies, a::set));
        NXToyPushStatusResult read = (NXToyPushStatusResult) call(a -> account.getPushPolicy(a::set));
        assertEquals(false, read.result.policies.policies.get("night"));
        // The SMS status reads -1 here, where nothing in this test has changed it; the
        // settings-screen test expects 1 after it turns the switch on.
        assertEquals(-1, ((NXToyPushStatusResult) call(a -> account.getSmsEnabled(activity, a::set))).result.pushStatus);
    }

    @Test
    public void settingsScreenListsSwitchesAndAToggleReachesTheServer() throws Exception {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.showPushNSmsSetting(activity, answer::set);
        // `shownDialog` finds the dialog shown under this tag.
        ListView list = CoreTest.shownDialog(activity, NXPPushSettingDialog.TAG).findViewById(R.id.simple_list_view);
        // A Robolectric ListView builds no child views until `populateItems`; without it,
        // `getChildAt` would return null.
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        // Rows are 56dp tall in pixels, rounded: at density 2.0 that is 112, at density 1.0 it is
        // 56.
        assertEquals(Math.round(56 * activity.getResources().getDisplayMetrics().density), list.getChildAt(0).getLayoutParams().height);
        // The third row (index 2) holds the SMS switch. Checking it sends the change, and the
        // callback result arrives in `answer`.
        CompoundButton smsSwitch = list.getChildAt(2).findViewById(R.id.simple_listview_right_switch_icon);
        smsSwitch.setChecked(true);
        assertTrue(CoreTest.await(answer) instanceof NXToyOnPushResult);
        assertEquals(1, ((NXToyPushStatusResult) call(a -> account.getSmsEnabled(activity, a::set))).result.pushStatus);
    }

    @Test
    public void localPushFiresAsANotificationAndCancelRemovesScheduledOnes() {
        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        // One notification with id 7, due 60 seconds from now; nothing checks what the third
        // argument does.
        NPNotification.dispatch(activity, "{\"notiId\":7,\"title\":\"Energy full\",\"message\":\"Come back\",\"seconds\":60}", true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        inForeground(false);
        // An alarm isn't fired here by waiting: the intent saved in the alarm's PendingIntent is
        // handed straight to the receiver, with the app set to background so a notification is
        // posted.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new kr.co.callalin.mdev.android.push.local.NPNotificationReceiver().onReceive(application, fired);
        Notification posted = notifications().get(notifications().size() - 1);
        assertEquals("Energy full", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Schedules ids 8 and 9. Alarm 7 was already taken off the shadow's list by
        // `getNextScheduledAlarm`, so after cancelling 8 only alarm 9 is counted, which gives 1.
        NPNotification.dispatchList(activity, "[{\"notiId\":8,\"seconds\":60},{\"notiId\":9,\"seconds\":90}]", false);
        NPNotification.cancel(activity, 8);
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());
        // `getNextScheduledAlarm` returns null once the list is empty, so null here means
        // `cancelAll` removed alarm 9 as well.
        NPNotification.cancelAll(activity);
        assertNull(shadowAlarms.getNextScheduledAlarm());
    }
}

/*
 * Drives the account SDK end to end inside a Robolectric test. It starts a StandInServer, builds a
 * plain Activity, and makes the NPAccountJNISupport calls a game engine would make, printing each
 * answer to the given stream. Each asynchronous call stores its result in an AtomicReference
 * through a method-reference callback. await then pumps the main looper until that reference is
 * filled, so callbacks posted to the main thread can run. The calls run in a fixed order: guest
 * login, products, notice, log, local push, game platform.
 */
package com.callalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.jnisupport.NPAccountJNISupport;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * A game's part, under Robolectric: the stand-in servers, a plain Activity, and calls through
 * NPAccountJNISupport as a game's engine makes them. Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * run is the JUnit entry point. play is public and static and takes the stream, so the same
     * scenario can print somewhere other than System.out.
     */
    @Test
    public void run() throws Exception {
        play(System.out);
    }

    public static void play(PrintStream out) throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // An installed game holds the permissions its manifest asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, "com.android.vending.BILLING");
            // setup() takes the Activity through create, start and resume, so it can host dialogs
            // and hand out system services.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            NPAccount account = NPAccount.getInstance(activity);

            AtomicReference<NXToyResult> login = new AtomicReference<>();
            // login takes the int value of the type, not the enum; for LoginTypeGuest that value
            // is 999.
            NPAccountJNISupport.login(account, activity, NXToyLoginType.LoginTypeGuest.getValue(), login::set);
            out.println("guest login: " + NXJsonUtil.toJsonString(await(login)));

            AtomicReference<NXToyResult> products = new AtomicReference<>();
            // Product ids go in as a JSON array string.
            NPAccountJNISupport.billingRequestProducts(account, "[\"gem_100\"]", products::set);
            out.println("products: " + NXJsonUtil.toJsonString(await(products)));

            AtomicReference<NXToyResult> closed = new AtomicReference<>();
            NPAccountJNISupport.showNotice(account, activity, closed::set);
            // Idling runs the posted work that adds the notice dialog. Without it,
            // findFragmentByTag could still return null.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPWebDialog.TAG);
            // The WebView is the first child of the dialog's webViewContainer, and its last loaded
            // URL shows which page the notice opened.
            WebView page = (WebView) ((ViewGroup) notice.getDialog().findViewById(R.id.webViewContainer)).getChildAt(0);
            out.println("notice page: " + shadowOf(page).getLastLoadedUrl());
            // Closing the web dialog is what makes showNotice's callback fill `closed`, which the
            // next line waits for.
            NPAccountJNISupport.closeWeb(account, activity);
            out.println("notice closed: " + NXJsonUtil.toJsonString(await(closed)));

            out.println("log sent: " + NPAccountJNISupport.sendLog(account, "Login", "{\"level\":3}"));

            NPAccountJNISupport.dispatchLocalPush(account, activity, "{\"notiId\":7,\"title\":\"Energy full\",\"message\":\"Come back\",\"seconds\":60}");
            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // The trigger time minus now is what is left of the delay. For "seconds":60 this is
            // about 60000 ms, and rounding turns a value such as 59996 into "60 s".
            long inMillis = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
            out.println("local push: due in " + Math.round(inMillis / 1000.0) + " s");

            AtomicReference<NXToyResult> platform = new AtomicReference<>();
            NPAccountJNISupport.connectGamePlatform(account, activity, platform::set);
            out.println("game platform: " + NXJsonUtil.toJsonString(await(platform)));
        } finally {
            // Stopping in finally keeps a failed step from leaving the server running.
            server.stop();
        }
    }

    /** Lets the main looper run until the SDK answers. */
    private static NXToyResult await(AtomicReference<NXToyResult> answer) throws InterruptedException {
        // This loop makes at most 2000 rounds of idle plus a 5 ms sleep, so the wait is at least
        // about 10 s. If no answer comes, it returns null, which toJsonString prints as "null".
        for (int i = 0; i < 2000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get();
    }
}

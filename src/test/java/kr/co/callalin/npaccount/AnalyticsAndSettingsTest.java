/*
 * Exercises the account object's analytics, locale, located-country and advertising-id calls under
 * Robolectric, against a class-wide test server. Logs sent through the account are queued and
 * flushed by a periodic sender. collectedLogs advances the paused main-looper clock and flattens
 * whatever batches the server has received, so every log assertion reads the server's view rather
 * than the client's. The located-country lookup and the advertising id answer through listeners,
 * which the tests wait on with CoreTest.await.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.CoreTest;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.nexonanalyticssdk.NexonAnalytics;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyAdvertisingIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndSettingsTest {
    /**
     * One server instance serves every test in the class, so data registered on it, such as
     * analytics batches or a located country, is not reset between tests.
     */
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private NPAccount account;

    @Before
    public void setUp() {
        account = NPAccount.getInstance(CoreTest.gameActivity());
    }

    /**
     * Polls for up to 15 seconds of wall time. Each round moves the paused clock 31 seconds so the
     * periodic sender fires, then rebuilds the list from every batch received so far. It stops
     * once at least atLeast logs are present. On timeout it returns what it has, so callers fail
     * on size or content instead of hanging. Because the list always holds all logs ever received,
     * collectedLogs(6) after five earlier logs returns all six, and the newest is at index 5.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> collectedLogs(int atLeast) throws InterruptedException {
        List<Map<String, Object>> logs = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The sender runs on a period of the (paused) clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // Every round re-reads all of the server's batches, so without clearing, each log
            // would be counted once per round.
            logs.clear();
            for (Map<String, Object> batch : server.getAnalyticsBatches()) {
                for (Map<String, Object> log : (List<Map<String, Object>>) batch.get("logs")) {
                    // Each log gets a link to its own batch so tests can read batch-level
                    // gameClientInfo, userInfo and userExtraInfo starting from a single log.
                    log.put("batch", batch);
                    logs.add(log);
                }
            }
            if (logs.size() >= atLeast) {
                break;
            }
            // The short wall-clock pause gives background sending time to reach the server before
            // the next round.
            Thread.sleep(20);
        }
        return logs;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logsReachTheCollectorWithClientAndUserInfo() throws Exception {
        // The session is installed before the first send so that its npsn and umk appear in the
        // batch's userInfo.
        NXToySession session = new NXToySession();
        session.setNpsn(501L);
        session.setUMKey("umk-501");
        NXToySessionManager.getInstance().setSession(session);

        assertTrue(account.sendLog("Login", "{\"level\":3}"));
        // The extra info needs the user info first, and that order is enough.
        account.setNexonAnalyticsUserInfo("account-501", "session-501");
        assertTrue(account.setNexonAnalyticsUserExtraInfo("guild", "dragons"));
        assertTrue(account.sendStageLog(10, "tutorial"));
        assertTrue(account.sendErrorLog(7, "oops"));
        assertTrue(account.sendFunnel("FirstRun", "{\"step\":1}"));
        assertTrue(account.sendOnlyOnceLog("Install", "{\"source\":\"store\"}"));
        // Repeats of a once-only type and of a funnel name are dropped; a rejected stage is not sent.
        assertTrue(account.sendOnlyOnceLog("Install", "{\"source\":\"again\"}"));
        assertTrue(account.sendFunnel("FirstRun", "{\"step\":2}"));
        assertFalse(account.sendStageLog(-9999, "refused"));

        // Five logs are awaited: the repeated Install, the second FirstRun funnel and the refused
        // stage add nothing, so waiting for more would only run out the timeout.
        List<Map<String, Object>> logs = collectedLogs(5);
        List<String> types = new ArrayList<>();
        for (Map<String, Object> log : logs) {
            types.add((String) log.get("type"));
        }
        // Types keep the order in which they were sent. Stage, error and funnel logs arrive under
        // Mobile_ names, and the once-only log arrives as OncePerKeyLog_ plus its type.
        assertEquals(Arrays.asList("Login", "Mobile_Stage", "Mobile_Error", "Mobile_Funnel", "OncePerKeyLog_Install"), types);
        // Numbers in the collected maps are Doubles, so level 3 reads as 3.0 and npsn 501 as
        // 501.0.
        assertEquals(3.0, logs.get(0).get("level"));
        assertEquals("tutorial", logs.get(1).get("comment"));
        assertEquals("FirstRun", logs.get(3).get("funnelstagename"));
        assertEquals("store", logs.get(4).get("source"));

        Map<String, Object> batch = (Map<String, Object>) logs.get(0).get("batch");
        Map<String, Object> client = (Map<String, Object>) batch.get("gameClientInfo");
        assertEquals("1000", client.get("serviceId"));
        // The batch's mid is the device UUID kept in the common preferences.
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), client.get("mid"));
        Map<String, Object> user = (Map<String, Object>) batch.get("userInfo");
        assertEquals(501.0, user.get("npsn"));
        assertEquals("umk-501", user.get("umk"));
        assertEquals("account-501", user.get("accountNo"));
        assertEquals("dragons", ((Map<String, Object>) batch.get("userExtraInfo")).get("guild"));

        // User info set before the next session's first log carries that session's umk; the
        // engine queues a copy of a map that its caller cannot let it change.
        NXToySession next = new NXToySession();
        next.setNpsn(502L);
        next.setUMKey("umk-502");
        NXToySessionManager.getInstance().setSession(next);
        account.setNexonAnalyticsUserInfo("account-502", "session-502");
        assertTrue(NexonAnalytics.getInstance().enqueueLog("Logout", Collections.singletonMap("reason", "menu")));
        // Index 5 is the Logout log, because the list also holds the first five.
        Map<String, Object> logout = collectedLogs(6).get(5);
        assertEquals("menu", logout.get("reason"));
        user = (Map<String, Object>) ((Map<String, Object>) logout.get("batch")).get("userInfo");
        assertEquals("umk-502", user.get("umk"));
    }

    @Test
    public void localeAndCountryBySettingAndByLocation() throws Exception {
        // Both values go through a code-number round trip. Japanese is stored in preferences as
        // "ja_JP", and Thailand yields the letter code "TH".
        account.setLocale(NXLocale.getLocaleFromCodeNumber(NXLocale.Locale.Japanese.getLocaleCodeNumber()));
        account.setCountry(NXLocale.getCountryFromCodeNumber(NXLocale.Country.Thailand.getCountryCodeNumber()));
        assertEquals(NXLocale.Locale.Japanese.getLocaleCodeNumber(), account.getLocale().getLocaleCodeNumber());
        assertEquals("ja_JP", NXToyCommonPreferenceController.getInstance().getLocale());
        assertEquals("TH", account.getCountryLetterCode());

        final AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // Before the server knows any located country, the lookup answers with a nonzero error
        // code.
        account.loadLocatedCountry(answer::set);
        assertTrue(CoreTest.await(answer).errorCode != 0);

        // Once the server maps the loopback address to "DE", the lookup succeeds and also stores
        // "DE" as the init country flag.
        server.account().setLocatedCountry("127.0.0.1", "DE");
        // The reference is cleared so that await waits for the second answer instead of returning
        // the first error.
        answer.set(null);
        account.loadLocatedCountry(answer::set);
        NXToyLocatedCountryResult located = (NXToyLocatedCountryResult) CoreTest.await(answer);
        assertEquals(0, located.errorCode);
        assertEquals("DE", located.result.country);
        assertEquals("DE", NXToyCommonPreferenceController.getInstance().getInitCountryFlag());
    }

    @Test
    public void advertisingIdAnswersTheListener() throws Exception {
        // The advertising id cached in preferences is the one handed to the listener.
        NXToyCommonPreferenceController.getInstance().setAdvertisingId("cached-ad-id");
        final AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.getAdvertisingId(answer::set);
        assertEquals("cached-ad-id", ((NXToyAdvertisingIdResult) CoreTest.await(answer)).result.advertisingId);
    }
}

/*
 * Robolectric tests that drive NPAccount's game-platform calls and check what each callback
 * reports: connect, disconnect and logout; achievements and leaderboard scores; player stats; the
 * platform screens. Every call hands its result to the shared `results` list, and `last()` drains
 * the main looper before reading the newest entry, so callbacks posted to the main thread are
 * seen. The order of calls matters: the calls tried before `connectGamePlatform` answer error code
 * 90611, and later calls in each test depend on an earlier connect.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callalin.core.CoreTest;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {
    private Activity activity;
    private NPAccount account;
    /**
     * Receives every callback result in the order it arrives. JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
    }

    /**
     * Runs all queued main-looper work first, so callbacks posted there have landed. With no
     * result at all, `get(-1)` throws IndexOutOfBoundsException, which fails the test.
     */
    private NXToyResult last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void connectEnablesThePlatformAndDisconnectAndLogoutEndIt() {
        // This is tried before any connect; the assertions below expect code 90611 and the
        // platform still disabled.
        account.loadAchievementData(activity, false, results::add);
        assertEquals(90611, last().errorCode);
        assertFalse(account.isEnableGamePlatform());

        account.connectGamePlatform(activity, results::add);
        assertEquals(0, last().errorCode);
        assertEquals(NXToyRequestTag.ConnectGamePlatform.getValue(), last().requestTag);
        assertTrue(account.isEnableGamePlatform());

        account.disconnectGamePlatform(activity, results::add);
        assertEquals(NXToyRequestTag.DisconnectGamePlatform.getValue(), last().requestTag);
        assertFalse(account.isEnableGamePlatform());

        // This connect's result is not checked; it is only needed so that logout has a connected
        // platform to end, and `last()` then reads the logout result.
        account.connectGamePlatform(activity, results::add);
        account.logoutGamePlatform(results::add);
        assertEquals(NXToyRequestTag.LogoutGamePlatform.getValue(), last().requestTag);
        assertFalse(account.isEnableGamePlatform());
    }

    @Test
    public void achievementsAndScoresReachThePlatformAndComeBack() {
        account.connectGamePlatform(activity, results::add);
        account.unlockAchievementImmediate(activity, "ach_first_win", results::add);
        assertEquals(NXToyRequestTag.UnlockAchievementImmediate.getValue(), last().requestTag);
        // The `true` argument's effect is not asserted here; the test checks only that the
        // achievement unlocked above comes back first in the list, marked as unlocked.
        account.loadAchievementData(activity, true, results::add);
        NXToyAchievementsResult loaded = (NXToyAchievementsResult) last();
        assertEquals(NXToyRequestTag.LoadAchievementData.getValue(), loaded.requestTag);
        assertEquals("ach_first_win", loaded.result.achievements.get(0).achievementId);
        assertTrue(loaded.result.achievements.get(0).unlocked);

        account.submitScoreImmediate(activity, "lb_stage1", 3400, results::add);
        assertEquals(NXToyRequestTag.SubmitScoreImmediate.getValue(), last().requestTag);
        // The test expects the last number passed (1) to come back as `collection`. The 2 is
        // passed through and not checked.
        account.loadCurrentPlayerLeaderboardScore(activity, "lb_stage1", 2, 1, results::add);
        NXToyLeaderboardScoreResult score = (NXToyLeaderboardScoreResult) last();
        assertEquals(NXToyRequestTag.LoadCurrentPlayerScore.getValue(), score.requestTag);
        // Matches the 3400 submitted just above, so the score went to the platform and was read
        // back.
        assertEquals(3400, score.result.rawScore);
        assertEquals(1, score.result.collection);
    }

    @Test
    public void statsScreensAndCaptureReportBack() {
        // Like the achievement load in the first test, a capture before connecting answers 90611.
        account.screenCapture(activity, results::add);
        assertEquals(90611, last().errorCode);

        account.connectGamePlatform(activity, results::add);
        account.getPlayerStats(true, results::add);
        NXToyGooglePlayerStatsResult stats = (NXToyGooglePlayerStatsResult) last();
        assertEquals(NXToyRequestTag.GetPlayerStats.getValue(), stats.requestTag);
        // After a connect, at least one session is expected to be counted.
        assertTrue(stats.result.googlePlayerStats.numberOfSessions >= 1);

        // Taking the size first lets the check below prove that each of the three screen calls
        // added exactly one result. Only the last one's tag is checked.
        int before = results.size();
        account.showAchievement(activity, results::add);
        account.showAllLeaderBoard(activity, results::add);
        account.showLeaderBoard(activity, "lb_stage1", results::add);
        assertEquals(NXToyRequestTag.GameServiceScreen.getValue(), last().requestTag);
        assertEquals(before + 3, results.size());
    }
}

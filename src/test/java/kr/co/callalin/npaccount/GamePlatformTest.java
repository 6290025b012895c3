package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(activity);
    }

    private NXToyResult last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void connectEnablesThePlatformAndDisconnectAndLogoutEndIt() {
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

        account.connectGamePlatform(activity, results::add);
        account.logoutGamePlatform(results::add);
        assertEquals(NXToyRequestTag.LogoutGamePlatform.getValue(), last().requestTag);
        assertFalse(account.isEnableGamePlatform());
    }

    @Test
    public void achievementsKeepTheirStepsAndUnlocks() {
        account.connectGamePlatform(activity, results::add);
        account.incrementAchievement(activity, "ach_kills", 3);
        account.incrementAchievementImmediate(activity, "ach_kills", 2, results::add);
        assertEquals(NXToyRequestTag.IncrementAchievementImmediate.getValue(), last().requestTag);
        account.setStepsAchievement(activity, "ach_levels", 10);
        account.setStepsAchievementImmediate(activity, "ach_levels", 4, results::add);
        account.unlockAchievementImmediate(activity, "ach_first_win", results::add);

        account.loadAchievementData(activity, true, results::add);
        NXToyAchievementsResult loaded = (NXToyAchievementsResult) last();
        assertEquals(NXToyRequestTag.LoadAchievementData.getValue(), loaded.requestTag);
        assertEquals(3, loaded.result.achievements.size());
        assertEquals(5, loaded.result.achievements.get(0).currentSteps);
        assertEquals(10, loaded.result.achievements.get(1).currentSteps);
        assertTrue(loaded.result.achievements.get(2).unlocked);
        assertFalse(loaded.result.achievements.get(0).unlocked);
    }

    @Test
    public void leaderboardGivesTheBestScoreOfTheSpan() {
        account.connectGamePlatform(activity, results::add);
        account.submitScore(activity, "lb_stage1", 1200);
        account.submitScoreImmediate(activity, "lb_stage1", 3400, results::add);
        assertEquals(NXToyRequestTag.SubmitScoreImmediate.getValue(), last().requestTag);
        account.submitScore(activity, "lb_stage1", 900);

        account.loadCurrentPlayerLeaderboardScore(activity, "lb_stage1", 0, 1, results::add);
        NXToyLeaderboardScoreResult daily = (NXToyLeaderboardScoreResult) last();
        assertEquals(3400, daily.result.rawScore);
        assertEquals(1, daily.result.rank);
        assertEquals(1, daily.result.collection);

        account.loadCurrentPlayerLeaderboardScore(activity, "lb_other", 2, 0, results::add);
        assertEquals(0, ((NXToyLeaderboardScoreResult) last()).result.rank);
    }

    @Test
    public void statsScreensAndCaptureReportBack() {
        account.screenCapture(activity, results::add);
        assertEquals(90611, last().errorCode);

        account.connectGamePlatform(activity, results::add);
        account.getPlayerStats(true, results::add);
        NXToyGooglePlayerStatsResult stats = (NXToyGooglePlayerStatsResult) last();
        assertEquals(NXToyRequestTag.GetPlayerStats.getValue(), stats.requestTag);
        assertTrue(stats.result.googlePlayerStats.numberOfSessions >= 1);

        int before = results.size();
        account.showAchievement(activity, results::add);
        account.showAllLeaderBoard(activity, results::add);
        account.showLeaderBoard(activity, "lb_stage1", results::add);
        assertEquals(NXToyRequestTag.GameServiceScreen.getValue(), last().requestTag);
        assertEquals(before + 3, results.size());
    }
}

/*
 * login marks the player as connected, counts a session and notes when it started, and logout adds
 * that session's time to the played total that getPlayerStats averages. Every write, load and show
 * first goes through answerIfSignedOut. When signed out, it answers with code 4 if a listener was
 * given. The variants without a listener pass null, so a signed-out call is dropped without any
 * answer. An achievement is created the first time any call names it, and scores are kept per
 * leaderboard with the time they were submitted.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;

/**
 * Stand-in for the Google Play Games service. It signs the device's player in, keeps achievement
 * steps and unlocks, leaderboard scores and friends in memory, and answers loads and stats from
 * them in the bundles NXPGameCenterManager reads. Its screens are not drawn: showing one succeeds
 * when signed in. Nothing is sent anywhere.
 */
public class NPGoogleGame extends NPAuthPlugin {
    private static final int NOT_SIGNED_IN = 4;
    private static final int TIME_SPAN_DAILY = 0;
    private static final int TIME_SPAN_WEEKLY = 1;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static class Score {
        final long value;
        final long submittedAt;

        Score(long value, long submittedAt) {
            this.value = value;
            this.submittedAt = submittedAt;
        }
    }

    private final Map<String, NXToyAchievementsResult.Achievement> achievements = new LinkedHashMap<>();
    private final Map<String, List<Score>> scores = new LinkedHashMap<>();
    private final List<String> friends = new ArrayList<>();
    private boolean connected;
    private int sessions;
    private long sessionStartedAt;
    private long playedMillis;

    public NPGoogleGame(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "googlegame";
    }

    @Override
    public synchronized void login(Activity activity, NPAuthListener listener) {
        connected = true;
        sessions++;
        sessionStartedAt = SystemClock.elapsedRealtime();
        listener.onResult(0, null, new Bundle());
    }

    @Override
    public synchronized void logout(Context context, NPAuthListener listener) {
        if (connected) {
            playedMillis += SystemClock.elapsedRealtime() - sessionStartedAt;
        }
        connected = false;
        answer(listener);
    }

    public void disconnect(NPAuthListener listener) {
        logout(applicationContext, listener);
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? 0 : NOT_SIGNED_IN, null, new Bundle());
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    /** The device's player befriends another player. */
    public synchronized void addFriend(String playerId) {
        friends.add(playerId);
    }

    @Override
    public synchronized void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        listener.onResult(0, null, false, new ArrayList<>(friends));
    }

    private boolean answerIfSignedOut(NPAuthListener listener) {
        if (!connected && listener != null) {
            listener.onResult(NOT_SIGNED_IN, "not signed in", new Bundle());
        }
        return !connected;
    }

    public synchronized void getPlayerStats(boolean forceReload, NPAuthListener listener) {
        if (answerIfSignedOut(listener)) {
            return;
        }
        NXToyGooglePlayerStats stats = new NXToyGooglePlayerStats();
        stats.numberOfSessions = sessions;
        stats.averageSessionLength = (playedMillis + SystemClock.elapsedRealtime() - sessionStartedAt) / 60000f / sessions;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PLAYER_STATS", NXJsonUtil.toJsonString(stats));
        listener.onResult(0, null, bundle);
    }

    private NXToyAchievementsResult.Achievement achievement(String achievementId) {
        NXToyAchievementsResult.Achievement achievement = achievements.get(achievementId);
        if (achievement == null) {
            achievement = new NXToyAchievementsResult.Achievement();
            achievement.achievementId = achievementId;
            achievements.put(achievementId, achievement);
        }
        return achievement;
    }

    public synchronized void incrementAchievement(Activity activity, String achievementId, int steps) {
        incrementAchievementImmediate(activity, achievementId, steps, null);
    }

    public synchronized void incrementAchievementImmediate(Activity activity, String achievementId, int steps, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            // Steps only add up here, and no total is kept, so reaching a step count never unlocks
            // the achievement; Google Play Games instead unlocks an incremental achievement once
            // its steps reach the total.
            achievement(achievementId).currentSteps += steps;
            answer(listener);
        }
    }

    /** Steps never go down. */
    public synchronized void setStepsAchievement(Activity activity, String achievementId, int steps) {
        setStepsAchievementImmediate(activity, achievementId, steps, null);
    }

    public synchronized void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            NXToyAchievementsResult.Achievement achievement = achievement(achievementId);
            achievement.currentSteps = Math.max(achievement.currentSteps, steps);
            answer(listener);
        }
    }

    public synchronized void unlockAchievement(Activity activity, String achievementId) {
        unlockAchievementImmediate(activity, achievementId, null);
    }

    public synchronized void unlockAchievementImmediate(Activity activity, String achievementId, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            achievement(achievementId).unlocked = true;
            answer(listener);
        }
    }

    public synchronized void loadAchievementData(Activity activity, boolean forceReload, NPAuthListener listener) {
        if (answerIfSignedOut(listener)) {
            return;
        }
        NXToyAchievementsResult.ResultSet resultSet = new NXToyAchievementsResult.ResultSet();
        resultSet.achievements.addAll(achievements.values());
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACH_LIST", NXJsonUtil.toJsonString(resultSet));
        listener.onResult(0, null, bundle);
    }

    public synchronized void submitScore(Activity activity, String leaderboardId, long score) {
        submitScoreImmediate(activity, leaderboardId, score, null);
    }

    public synchronized void submitScoreImmediate(Activity activity, String leaderboardId, long score, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            if (!scores.containsKey(leaderboardId)) {
                scores.put(leaderboardId, new ArrayList<Score>());
            }
            scores.get(leaderboardId).add(new Score(score, System.currentTimeMillis()));
            answer(listener);
        }
    }

    /**
     * The player's best score submitted within the span (daily, weekly or all time). Only this
     * device's player exists, so a player with a score ranks first in any collection.
     */
    public synchronized void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection, NPAuthListener listener) {
        if (answerIfSignedOut(listener)) {
            return;
        }
        // Daily and weekly spans here are rolling windows of 24 hours and 7 days back from now,
        // unlike Google Play Games, whose daily and weekly leaderboards reset at fixed times.
        long since = timeSpan == TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY_MILLIS
                : timeSpan == TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY_MILLIS : Long.MIN_VALUE;
        NXToyLeaderboardScoreResult.ResultSet resultSet = new NXToyLeaderboardScoreResult.ResultSet();
        resultSet.leaderboardId = leaderboardId;
        resultSet.timeSpan = timeSpan;
        resultSet.collection = collection;
        if (scores.containsKey(leaderboardId)) {
            for (Score score : scores.get(leaderboardId)) {
                if (score.submittedAt >= since && (resultSet.rank == 0 || score.value > resultSet.rawScore)) {
                    resultSet.rawScore = score.value;
                    resultSet.rank = 1;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PLAYER_SCORE", NXJsonUtil.toJsonString(resultSet));
        listener.onResult(0, null, bundle);
    }

    public synchronized void showAchievement(Activity activity, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            answer(listener);
        }
    }

    public synchronized void showAllLeaderBoard(Activity activity, NPAuthListener listener) {
        showAchievement(activity, listener);
    }

    public synchronized void showLeaderBoard(Activity activity, String leaderboardId, NPAuthListener listener) {
        showAchievement(activity, listener);
    }

    /** The capture screen is not drawn; with nobody signed in it fails. */
    public synchronized void screenCapture(Activity activity, NPAuthListener listener) {
        if (!answerIfSignedOut(listener)) {
            answer(listener);
        }
    }

    private static void answer(NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(0, null, new Bundle());
        }
    }
}

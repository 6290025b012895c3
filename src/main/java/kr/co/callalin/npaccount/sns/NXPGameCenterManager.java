/*
 * Exposes the Google game provider held by NXPProviderManager as one process-wide facade for
 * sign-in, sign-out, achievements, leaderboards, player stats and screen capture. Every public
 * method looks the provider up again on each call, so nothing is cached here besides the singleton
 * itself. Connect, disconnect and logout only need the provider to exist and answer 90200 when it
 * is absent; the other calls that take a listener also need it to report itself connected and
 * answer 90611 otherwise. When the checks pass, arguments go straight to the matching provider
 * method, whose callback code, detail string and Bundle are turned into NXToyResult objects
 * stamped with an NXToyRequestTag. Fire-and-forget variants without a listener only log when the
 * provider is not connected.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGameCenterManager {

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
     * every caller shares one instance without explicit locking.
     */
    private static class Singleton {
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }

    public static NXPGameCenterManager getInstance() {
        return Singleton.instance;
    }

    /**
     * A missing provider counts as not connected, so the methods gated by this check report 90611
     * both when no provider is registered and when it is signed out, unlike connect, disconnect
     * and logout, which report 90200 for a missing provider.
     */
    private boolean isNotConnected(NPGoogleGame npGoogleGame) {
        return npGoogleGame == null || !npGoogleGame.isConnected();
    }

    /**
     * Signs in through the provider's login. A missing provider is reported to the listener at
     * once, on the calling thread. Otherwise the login is started inside runOnUiThread, so the
     * listener always hears back later, from the provider's callback.
     */
    public void connect(final Activity activity, final NPListener listener) {
        final NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                listener.onResult(new NXToyResult(90200,
                        "Google play game service is not supported.", "", NXToyRequestTag.ConnectGamePlatform.getValue()));
            }

            return;
        } else {
            // runOnUiThread runs the block immediately when already on the UI thread and posts it
            // otherwise, so login is always started from the Activity's main thread whatever
            // thread connect was called from.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleGame.login(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                            ToyLog.d("errorCode: " + errorCode + ", errorDetail:" + errorDetail);

                            if(listener != null) {
                                // The provider's errorDetail fills both the message and the detail
                                // slot of the result, so for example a code 0 with detail "ok"
                                // yields a result whose text and detail are both "ok".
                                NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ConnectGamePlatform.getValue());
                                listener.onResult(result);
                            }
                        }
                    });
                }
            });
        }


    }

    /**
     * Disconnect google game service.
     */
    public void disconnect(final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                listener.onResult(new NXToyResult(90200,
                        "Google play game service is not supported.", "", NXToyRequestTag.DisconnectGamePlatform.getValue()));
            }

            return;
        }

        googleGame.disconnect(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);

                if (listener != null) {
                    // Provider code and detail pass through unchanged; only the
                    // DisconnectGamePlatform tag is added so the listener can tell this result
                    // apart from a connect or logout result.
                    NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.DisconnectGamePlatform.getValue());
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Load player stats from google play game service.
     *
     * @param forceReload
     * @param listener
     */
    public void getPlayerStats(boolean forceReload, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(googleGame)) {
            if (listener != null) {
                // Even the not-connected answer uses the stats result type, but the request tag is
                // assigned as a field here because this constructor takes no tag argument.
                NXToyGooglePlayerStatsResult result = new NXToyGooglePlayerStatsResult(90611,
                        "Not connected to google play game service.", "");
                result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                listener.onResult(result);
            }
            return;
        }

        googleGame.getPlayerStats(forceReload, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                // Only the success path builds a stats result; the failure path below sends a
                // plain NXToyResult, so a listener has to check the code before treating the
                // result as stats.
                if( errorCode == NXToyErrorCode.SUCCESS.getCode() )
                {
                    NXToyGooglePlayerStatsResult result = new NXToyGooglePlayerStatsResult(errorCode, errorDetail, errorDetail);
                    result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                    
                    String json = bundle.getString("KEY_PLAYER_STATS");
                    ToyLog.d("playerStats json:"+json);
                    // When NXStringUtil.isNotNull rejects the string, success is still reported,
                    // just with googlePlayerStats left at whatever the result's constructor set.
                    if( NXStringUtil.isNotNull(json) )
                    {                        
                        result.result.googlePlayerStats = NXJsonUtil.fromObject( json, NXToyGooglePlayerStats.class );
                    }
                    
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
                else
                {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GetPlayerStats.getValue());
                        listener.onResult(result);
                    }                        
                }
            }
        });
    }

    /**
     * Fire-and-forget: with no connected provider the call is only logged and dropped, and the
     * caller gets no signal. Use incrementAchievementImmediate to learn the outcome.
     */
    public void incrementAchievement(final Activity activity, final String achievementId, final int steps) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        googleGame.incrementAchievement(activity, achievementId, steps);
    }

    /**
     * Same gate as incrementAchievement, but a not-connected state and the provider's eventual
     * outcome both reach the listener, tagged IncrementAchievementImmediate.
     */
    public void incrementAchievementImmediate(final Activity activity, final String achievementId, final int steps, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.IncrementAchievementImmediate.getValue()));
            }
            return;
        }

        googleGame.incrementAchievementImmediate(activity, achievementId, steps, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.IncrementAchievementImmediate.getValue()));
                }
            }
        });


    }

    /**
     * Applies the same test as isNotConnected, inverted, and also logs the provider reference and
     * the answer; false covers both a missing provider and one that is signed out.
     */
    public boolean isConnected() {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        boolean isEnabledGamePlatform = false;
        if (npGoogleGame != null) {
            isEnabledGamePlatform = npGoogleGame.isConnected();
        }

        ToyLog.d("NPGoogleGame:" + npGoogleGame + ", isEnabledGamePlatform " + isEnabledGamePlatform);

        return isEnabledGamePlatform;
    }


    /**
     * The not-connected answer is an achievements result built field by field, since this type is
     * created with the no-argument constructor and has its code, text, tag and detail assigned
     * afterwards.
     */
    public void loadAchievementData(final Activity activity , boolean forceReload, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                NXToyAchievementsResult result = new NXToyAchievementsResult();

                result.errorCode = 90611;
                result.errorText = "Not connected to google play game service.";
                result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();
                result.errorDetail = "";

                listener.onResult(result);
            }
            return;
        }

        googleGame.loadAchievementData(activity, forceReload, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                // One result object serves both outcomes; its tag is set before branching so
                // success and failure both carry LoadAchievementData.
                NXToyAchievementsResult result = new NXToyAchievementsResult();
                result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();

                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String json = bundle.getString("KEY_ACH_LIST");
                    // The achievement list JSON under KEY_ACH_LIST is parsed straight into
                    // result.result, and the error fields keep the values the constructor gave
                    // them.
                    result.result = NXJsonUtil.fromObject(json, NXToyAchievementsResult.ResultSet.class);

                } else {
                    // On failure the provider's code is replaced by 90605 and the message by a
                    // localized string looked up through the application context, while the
                    // provider's own detail is kept in errorDetail for diagnosis.
                    Context context = activity.getApplicationContext();

                    result.errorCode = 90605;
                    result.errorText = NXToyLocaleManager.getInstance(context).getStringEx(R.string.npres_load_achievement_data_fail, "");
                    result.errorDetail = errorDetail;
                }

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * leaderboardId, timeSpan and collection are forwarded unchanged; this method does not check
     * their values or ranges.
     */
    public void loadCurrentPlayerLeaderboardScore(final Activity activity, final String leaderboardId, final int timeSpan, final int collection, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();

                result.errorCode = 90611;
                result.errorText = "Not connected to google play game service.";
                result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                result.errorDetail = "";

                listener.onResult(result);
            }
            return;
        }

        npGoogleGame.loadCurrentPlayerLeaderboardScore(activity, leaderboardId, timeSpan, collection, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle bundle) {
                // Success builds a score-typed result and failure a plain NXToyResult, so
                // listeners must check the code before reading score data.
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();
                    result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                    String json = bundle.getString("KEY_PLAYER_SCORE");

                    ToyLog.d("score json:"+json);
                    // A string rejected by NXStringUtil.isNotNull leaves result.result unset while
                    // success is still reported.
                    if( NXStringUtil.isNotNull(json) )
                    {                        
                        result.result = NXJsonUtil.fromObject(json, NXToyLeaderboardScoreResult.ResultSet.class);
                    }

                    // The provider's errorText is copied into both errorText and errorDetail,
                    // matching how the other callbacks fill both slots from one string.
                    result.errorCode = errorCode;
                    result.errorText = errorText;
                    result.errorDetail = errorText;

                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    // The no-argument constructor is followed by manual field assignment here, so
                    // all four fields, including the tag, have to be set for the listener to see a
                    // complete result.
                    NXToyResult result = new NXToyResult();

                    result.errorCode = errorCode;
                    result.errorText = errorText;
                    result.errorDetail = errorText;
                    result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Checks only that the provider exists, as connect does, and reports 90200 if not; the
     * provider's logout is then called on the caller's thread with the given Activity.
     */
    public void logout(Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if (listener != null) {
                listener.onResult(new NXToyResult(90200,
                        "Google play game service is not supported.", "", NXToyRequestTag.LogoutGamePlatform.getValue()));
            }

            return;
        }

        googleGame.logout(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail );

                if (listener != null) {
                    NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.LogoutGamePlatform.getValue());
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Starts a screen capture through google play game service.
     *
     * @param activity the active Activity to display the UI
     * @param listener callback fired only when the screen capture fails
     */
    public void screenCapture(Activity activity, final NPListener listener) {
        // Requires a connected provider and reports 90611 otherwise.
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.ScreenCapture.getValue()));
            }
            return;
        }

        npGoogleGame.screenCapture(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle data) {
                // A successful capture sends nothing to the listener, so callers cannot wait on it
                // to learn that the capture finished; only failures come back.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ScreenCapture.getValue()));
                    }
                }
            }
        });
    }

    /**
     * Set steps of an incremental achievement
     *
     * @param activity
     * @param achievementId
     * @param steps
     */
    public void setStepsAchievement(final Activity activity, final String achievementId, final int steps) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.setStepsAchievement(activity, achievementId, steps);
    }

    /**
     * Listener variant of setStepsAchievement: both the not-connected answer and the provider
     * outcome arrive tagged SetStepsAchievementImmediate.
     */
    public void setStepsAchievementImmediate(final Activity activity, final String achievementId, final int steps, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
            }
            return;
        }

        npGoogleGame.setStepsAchievementImmediate(activity, achievementId, steps, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
                }
            }
        });
    }
    
    /**
     * Show game's achievement screen.
     *
     * @param activity
     */
    public void showAchievement(Activity activity, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }

        npGoogleGame.showAchievement(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * Shows every leaderboard through the provider; gating and result shape are the same as
     * showAchievement.
     */
    public void showAllLeaderBoard(Activity activity, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }

        npGoogleGame.showAllLeaderBoard(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * leaderboardId is passed to the provider as given; an unknown id surfaces only through the
     * provider's callback code.
     */
    public void showLeaderBoard(Activity activity, final String leaderboardId, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }

        npGoogleGame.showLeaderBoard(activity, leaderboardId, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * Submit a score to a leaderboard
     *
     * @param activity
     * @param leaderboardId
     * @param score
     */
    public void submitScore(final Activity activity, final String leaderboardId, final long score) {
        // Fire-and-forget: score is a long and is forwarded unchanged, and when not connected the
        // submission is logged and dropped.
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.submitScore(activity, leaderboardId, score);
    }

    /**
     * Listener variant of submitScore that reports the not-connected state and the provider's
     * outcome under SubmitScoreImmediate.
     */
    public void submitScoreImmediate(final Activity activity, final String leaderboardId, final long score, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.SubmitScoreImmediate.getValue()));
            }
            return;
        }

        npGoogleGame.submitScoreImmediate(activity, leaderboardId, score, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SubmitScoreImmediate.getValue()));
                }
            }
        });
    }

    /**
     * Unlock an achievement
     *
     * @param activity
     * @param achievementId
     */
    public void unlockAchievement(final Activity activity, final String achievementId) {
        // Fire-and-forget: when not connected the unlock is only logged, so the caller never
        // learns it was skipped.
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.unlockAchievement(activity, achievementId);
    }

    /**
     * Listener variant of unlockAchievement; the provider's code and detail pass through unchanged
     * under UnlockAchievementImmediate.
     */
    public void unlockAchievementImmediate(final Activity activity, final String achievementId, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "", NXToyRequestTag.UnlockAchievementImmediate.getValue()));
            }
            return;
        }

        npGoogleGame.unlockAchievementImmediate(activity, achievementId, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.UnlockAchievementImmediate.getValue()));
                }
            }
        });
    }


}

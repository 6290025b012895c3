/*
 * Forwards an app's analytics events to the NexonAnalytics SDK through one shared instance that
 * the application lifecycle callback initializes. Every public send method is gated on
 * isInitialized, which only a successful initialize() sets. Before enqueuing, the send methods
 * sync the current session's npsn and user key into the SDK and may restart the SDK's log sender.
 * Log payloads arrive as JSON strings and are turned into maps with Gson before they reach the
 * SDK.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NXLog {
    /**
     * Runs once the application is created: it initializes the shared instance with the
     * application context, then warms the advertising ID cache with a listener that ignores the
     * result.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {

        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXLog. application:" + application);
            Context context = application.getApplicationContext();

            NXLog.getInstance().initialize(context); // Initialize Analytics SDK

            // Advertising ID caching (NXAdsUtil)
            NXAdsUtil.getAdvertisingIdAfterCaching(context, new NPListener() { @Override public void onResult(NXToyResult result) { } });
        }

    };

    static {
        // Registration happens when this class is loaded, so the callback only exists after
        // something first touches NXLog.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * Together with the time unit this makes the sender period three seconds, and it is used only
     * when the sender is restarted.
     */
    private final long LOG_SENDER_PERIOD = 3L;
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;
    private boolean isInitialized;
    /**
     * Set by getAndSet so that, once a restart succeeds, later calls skip the restart.
     */
    private AtomicBoolean restartedLogSender;
    /**
     * Stays false until restartLogSender() is called and is never cleared, so a failed restart is
     * retried on each later enqueue.
     */
    private boolean needToRestartLogSender;
    /**
     * One object is reused and mutated for the whole process; setUserInfo() and updateUserInfo()
     * both write to it and pass it back to the SDK.
     */
    private final NxUserInfo userInfo = new NxUserInfo();

    public NXLog() {
        isInitialized = false;
        restartedLogSender = new AtomicBoolean(false);
        needToRestartLogSender = false;
    }

    /**
     * Lazily built through the nested holder class on first call.
     */
    public static NXLog getInstance() {
        return Singleton.instance;
    }

    /**
     * Unlike the other senders, the JSON is not checked here; it is parsed only when the SDK asks
     * for the body.
     */
    public boolean sendNXLog(String type, String logData) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            updateUserInfo();
            restartLogSenderIfNeeded(false);

            ToyLog.d("NXLog : enqueueLog " + logData);
            result = NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
                @Override
                public String getTypeName() {
                    return type;
                }

                @Override
                public Map getNxLogBody() {
                    // Returns null for malformed JSON, and the SDK then receives a null body.
                    return convertLogDataToMap(logData);
                }
            });
        }
        return result;
    }

    /**
     * A null or empty logData is sent as a funnel step without a body, while non-empty text that
     * fails to parse sends nothing and returns false.
     */
    public boolean sendFunnel(String type, String logData) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            updateUserInfo();
            restartLogSenderIfNeeded(false);

            if (NXStringUtil.isNull(logData)) {
                result = NexonAnalytics.getInstance().enqueueFunnelLog(type, null);
            } else {
                Map<String, Object> logBody = convertLogDataToMap(logData);
                if (logBody != null) {
                    ToyLog.d("NXLog : enqueueLog " + logData);
                    result = NexonAnalytics.getInstance().enqueueFunnelLog(type, logBody);
                }
            }
        }
        return result;
    }

    /**
     * Marks a restart as wanted, then tries it right away; it returns false if the SDK is not
     * initialized or the restart fails.
     */
    public boolean restartLogSender() {
        return restartLogSenderIfNeeded(true);
    }

    /**
     * Has no isInitialized check, so it reaches the SDK even before initialize().
     */
    public boolean setUserExtraInfo(String key, String value) {
        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }

    public void setUserInfo(String accountNo, String sessionId) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            ToyLog.d("NXLog : setUserInfo.", "accountNo", accountNo, "sessionId", sessionId);

            // With no session, npsn falls back to 0 and umk to null.
            NXToySession session = NXToySessionManager.getInstance().getSession();
            // npsn and umk are stored together, since updateUserInfo sees no change for this
            // session afterwards.
            userInfo.npsn = session == null ? 0L : session.getNpsn();
            userInfo.umk = session == null ? null : session.getUMKey();
            userInfo.accountNo = accountNo;
            userInfo.sessionId = sessionId;
            NexonAnalytics.getInstance().setUserInfo(userInfo);
        }
    }

    /**
     * Returns false when uninitialized; otherwise it returns the SDK's enqueue result.
     */
    public boolean enqueueErrorLog(int errorCodeValue, String errorCodeMessage) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            ToyLog.d("NXLog enqueue ErrorLog.", "errorCode", errorCodeValue, "comment", errorCodeMessage);
            updateUserInfo();
            restartLogSenderIfNeeded(false);
            result = NexonAnalytics.getInstance().enqueueErrorLog(errorCodeValue, errorCodeMessage);
        }
        return result;
    }

    public boolean enqueueStageLog(int stageValue, String stageComment) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            ToyLog.d("NXLog enqueue StageLog.", "stageCode", stageValue, "comment", stageComment);
            updateUserInfo();
            restartLogSenderIfNeeded(false);
            result = NexonAnalytics.getInstance().enqueueStageLog(stageValue, stageComment);
        }
        return result;
    }

    /**
     * 로그 이벤트 타입을 NexonAnalytics 로그 전송 함수에 전달하여 로그를 전송한다.
     * @param type 로그 이벤트 타입
     * @param logData 로그 데이터
     * @return 로그 전송 실패시 false, 성공시 true 반환
     */
    public boolean enqueueLog(String type, String logData) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            ToyLog.d("NXLog enqueue Log.", "type", type, "logData", logData);
            updateUserInfo();
            restartLogSenderIfNeeded(false);

            // A null map, from malformed or null logData, skips the enqueue and leaves result
            // false.
            Map<String, Object> logBody = convertLogDataToMap(logData);
            if (logBody != null) {
                result = NexonAnalytics.getInstance().enqueueLog(type, logBody);
            }
        }
        return result;
    }

    /**
     * 로그 이벤트 타입이 과거에 이미 전송됐는지 확인하고 전송되지 않은 경우만 로그를 전송한다.
     * @param type 로그 이벤트 타입
     * @param logData 로그 데이터
     * @return 로그 전송 실패시 false, 성공시 true 반환
     */
    public boolean enqueueLogOnlyOnce(String type, String logData) {
        boolean result = false;
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
        } else {
            // Parsing comes first here, so invalid JSON also skips the user-info sync and the
            // sender restart.
            Map<String, Object> logBody = convertLogDataToMap(logData);
            if (logBody != null) {
                ToyLog.d("NXLog enqueue Log only once.", "type", type, "logData", logData);
                updateUserInfo();
                restartLogSenderIfNeeded(false);

                result = NexonAnalytics.getInstance().enqueueLogOnlyOnce(type, logBody);
            }

        }
        return result;
    }

    /**
     * Both service IDs must be non-empty and the context non-null, or isInitialized stays false
     * and every send returns false.
     */
    public void initialize(Context context) {
        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        String nexonAnalyticsServiceId = applicationConfigManager.getAnalyticsServiceID();
        String toyServiceId = applicationConfigManager.getServiceId();
        // Reset so that the first updateUserInfo() after init sees any real session npsn as
        // changed and pushes it.
        userInfo.npsn = 0L;

        if (context == null || NXStringUtil.isNull(nexonAnalyticsServiceId) || NXStringUtil.isNull(toyServiceId)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
        } else {
            NxGameClientInfo gameClientInfo = new NxGameClientInfo();
            gameClientInfo.serviceId = nexonAnalyticsServiceId;

            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            // Without a loaded preference store, the mid sent to the SDK is an empty string.
            String mid = preferenceController.getPreference() == null ? "" : preferenceController.getUUID();

            gameClientInfo.mid = mid;
            gameClientInfo.regionDomain = applicationConfigManager.getAnalyticsRegionHost();
            NexonAnalytics.getInstance().initialize(context, gameClientInfo);
            ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceId + ", analyticsServiceId :" + nexonAnalyticsServiceId);
            // Set only after the SDK initialize call returns, so sends before this point are
            // refused.
            isInitialized = true;
        }

    }

    /**
     * The JVM initializes this holder on first access to instance, which gives thread-safe lazy
     * creation without locking.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * Pushes user info to the SDK only when the session's npsn differs from the cached one; for
     * example, cached 0 and session 1234 sets npsn to 1234, refreshes umk and calls setUserInfo.
     */
    private void updateUserInfo() {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session == null) {
            ToyLog.d("In updateUserInfo, session is null");

        } else {
            // In case of user switching account, npsn change between in two session.
            long npsn = session.getNpsn();
            if (userInfo.npsn != npsn) {
                userInfo.npsn = npsn;
                userInfo.umk = session.getUMKey();
                ToyLog.dd("userInfo.npsn:" + userInfo.npsn + " , userInfo.umk:" + userInfo.umk);
                NexonAnalytics.getInstance().setUserInfo(userInfo);
            }
        }
    }

    /**
     * Gson parses the JSON object into a map whose numbers become Double, so {"a":1} yields a →
     * 1.0; a parse exception is caught and logged, and null is returned.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        Map<String, Object> result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap logdata is not Json String.", "logData", logData);
        }

        return result;
    }

    /**
     * Returns true when initialized and no restart is needed or one has already run; it returns
     * false when uninitialized or when the SDK restart fails.
     */
    private boolean restartLogSenderIfNeeded(boolean needToRestartFlag) {
        boolean result = false;
        if (needToRestartFlag) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. cannot restart LogSender.");
        } else {
            if (needToRestartLogSender) {
                // The atomic flip lets only one caller attempt the restart while the flag is
                // false.
                if (!restartedLogSender.getAndSet(true)) {
                    if (NexonAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                        ToyLog.d("NXLog : restartLogSender succeeded.");
                    } else {
                        ToyLog.d("NXLog : failed to restartLogSender.");
                        // Clearing the flag lets the next call retry the restart.
                        restartedLogSender.set(false);
                        return result;
                    }
                }
            }
            // Also reached when no restart was requested, so it returns true even though nothing
            // was restarted.
            result = true;

        }

        return result;
    }

}

package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Nexon MPUB에서 지원하는 Analytics SDK Instance 얻기 위한 class<br>.
 * Instace를 얻었다면 아래 설명하는 기능들 사용할 수 있다.<br><br>
 *
 * <strong>SDK 초기화 과정</strong>
 * <ul>
 *      <li>{@link NexonAnalytics#getInstance()}</li>
 *      <li>{@link NexonAnalytics#initialize(Context, NxGameClientInfo)}</li>
 *      <li>{@link NexonAnalytics#setUserInfo(NxUserInfo)}</li>
 * </ul>
 */
public enum NexonAnalytics {
    /**
     * The single constant is the SDK instance, and constructing it starts the handler thread that
     * processes every queued message.
     */
    INSTANCE;

    private volatile int curState = STATE_STOP;

    /**
     * SDK 상태 값
     */
    public final static int STATE_STOP = 0;
    /**
     * SDK 상태 값, 초기화 완료
     */
    public final static int STATE_INITIALIZED = 1;

    /**
     * Lets the handler thread change curState after queued work; the API methods only read it in
     * their state checks.
     */
    NxStateCallback stateCallback = new NxStateCallback() {
        @Override
        public void setCurrentState(int state) {
            curState = state;
            NxLogcat.i("Set current State : " + (state == STATE_INITIALIZED ? "Initialize" : "Stop"));
        }
    };

    private NxMsgHandlerThread msgHandlerThread = null;

    /**
     * Logging기능을 지원하는 Core에서 사용될 인터페이스 메소드 {@link NxMsgHandlerThread}
     *
     * @param msgQ : Java.Lang.Handler message와 동일한 Q자료 구조
     * @param msg  : 큐에 넣을 log body Map구조
     */
    private void enqueueCoreLog(int msgQ, Map<String, Object> msg) {

        // Codes used by callers: 1 initialize, 2 stage, 3 error, 4 general logs, 5 user info, 6
        // extra info, 7 sender period, 8 test initialize.
        Handler msgHandler = msgHandlerThread.getNxMsgHandler();
        Message msgObj = msgHandler.obtainMessage();

        msgObj.what = msgQ;
        msgObj.obj = msg;

        // A false here means the looper has quit. The message is dropped with only a logcat error.
        if (!msgHandler.sendMessage(msgObj)) {
            NxLogcat.e("Processing looper is exited!");
        }
    }

    /**
     * Nexon Log Library의 Instance를 얻는다.<br>
     *
     * @return NexonAnalytics Instance.
     */
    public static NexonAnalytics getInstance() {
        return INSTANCE;
    }

    NexonAnalytics() {

        // Runs once, when the enum initializes. The thread is started before any enqueueCoreLog
        // call, and every one of those calls fetches its handler.
        if (msgHandlerThread == null) {
            msgHandlerThread = new NxMsgHandlerThread();

            msgHandlerThread.startAndWait();
            // Handler 스레드 생성과, 무한루프 준비 끝.!

        }
    }

    /**
     * Zeroes the counters that getSDKResult_TEST reports.
     */
    private void initTestInfos() {
        NxTESTInfos testInfos = NxTESTInfos.getInstance();
        testInfos.setDeletedLogCount(0L);
        testInfos.setSendTryLogCount(0L);
        testInfos.setSendCompletedLogCount(0L);
        testInfos.setRemainLogCount(0L);
    }

    /**
     * SDK 제대로 동작 했는지 확인 할 수 있는 API(Test Code)
     *
     * @param context      : 기타동작에 필요한 활성화된 Context
     * @param gameClientInfo : 로그를 전송할 대상에 대한 정보
     * @param resvFunction : 테스트용 API설정값 전달받음.
     * @return false : 값이 올바르지 않은 경우, true : SDK 초기화 요청 성공
     */
    public boolean initialize_TEST(Context context, NxGameClientInfo gameClientInfo, Map<String, Object> resvFunction) {

        // Same as initialize, plus the configInfo map and zeroed test counters, queued under code
        // 8.
        boolean isInitialized = true;
        NxLogcat.i("TEST_Initialize() called by NexonAnalyticsSDK");

        if (gameClientInfo == null || gameClientInfo.serviceId == null || gameClientInfo.serviceId.isEmpty() || context == null) {
            // Parameter Null check
            NxLogcat.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");
            isInitialized = false;
        } else {
            Map<String, Object> msg = new HashMap<>();
            msg.put("createUpTime", SystemClock.uptimeMillis());
            msg.put("gameclientInfo", gameClientInfo.info());
            msg.put("context", context);
            msg.put("NxStateCallback", stateCallback);
            msg.put("configInfo", resvFunction);

            initTestInfos();// Test Field Variables

            curState = STATE_INITIALIZED;

            enqueueCoreLog(8, msg);
        }

        return isInitialized;
    }


    /**
     * SDK 제대로 동작 했는지 확인 할 수 있는 API(Test Code)
     *
     * @return HashMap 형태의 SDK설정 값들을 반환함.
     */
    public HashMap<String, Object> getSDKResult_TEST() {
        // Reads the counters that initialize_TEST reset, plus the first-send flag.
        NxTESTInfos instance = NxTESTInfos.getInstance();
        HashMap<String, Object> info = new HashMap<>();

        long deletedLogCount = instance.getDeletedLogCount(); //삭제된 로그개수
        long sendTryLogCount = instance.getSendTryLogCount(); //전송시도한 로그 개수
        long sendCompletedLogCount = instance.getSendCompletedLogCount(); //전송완료된 로그 개수
        long remainLogCount = instance.getRemainLogCount(); //남은 로그 개수
        boolean firstSendCompletedFlag = instance.isFirstSendCompletedFlag(); // 첫번째 전송 성공이냐?

        info.put("DeletedCount", deletedLogCount);
        info.put("TryCount", sendTryLogCount);
        info.put("CompletedCount", sendCompletedLogCount);
        info.put("RemainCount", remainLogCount);
        info.put("isFirstOk", firstSendCompletedFlag);

        return info;
    }

    /**
     * SDK 초기화용 API. 로그를 전송할 대상 정보를 설정하고 스레드에서 동작될 Core들을 구동시킨다.
     *
     * @param context      : 기타동작에 필요한 활성화된 Context
     * @param gameClientInfo : 로그를 전송할 대상에 대한 정보
     */
    public boolean initialize(Context context, NxGameClientInfo gameClientInfo) {
        // True only means the parameters passed and the request was queued. A null context or
        // client info, or a null or empty serviceId, returns false and queues nothing.
        boolean isInitialized = true;
        NxLogcat.i("Initialize() called by NexonAnalyticsSDK");
        if (gameClientInfo == null || // Parameter Null check
                gameClientInfo.serviceId == null || gameClientInfo.serviceId.isEmpty() || context == null) {
            NxLogcat.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");
            isInitialized = false;
        } else {
            Map<String, Object> msg = new HashMap<>();
            msg.put("createUpTime", SystemClock.uptimeMillis());
            msg.put("gameclientInfo", gameClientInfo.info());
            msg.put("context", context);
            msg.put("NxStateCallback", stateCallback);

            // The state becomes INITIALIZED as soon as the request is queued, before the handler
            // thread handles it, so later calls pass the state check at once.
            curState = STATE_INITIALIZED;

            enqueueCoreLog(1, msg);
        }

        return isInitialized;
    }

    /**
     * SDK 초기화 과정 중 유저에 대한 정보를 설정한다.
     *
     * @param userInfo : 유저 정보
     */
    public boolean setUserInfo(NxUserInfo userInfo) {
        boolean isSet = true;
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isSet = false;
        } else {
            Map<String, Object> info = null;

            if (userInfo != null) {
                info = userInfo.info();
            }
            NxLogcat.i("NexonAnalyticsSDK call to set UserInfo!");
            // A null userInfo still queues code 5, with a null payload.
            enqueueCoreLog(5, info);
        }
        return isSet;
    }

    /**
     * 서버로 전송될 로그 전송 주기 및 단위를 조작
     *
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean restartLogSender(long interval, TimeUnit timeunit) {
        boolean isRestart = true;
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isRestart = false;
        } else if (interval > 0 && timeunit != null) {
            Map<String, Object> msg = new HashMap<>();
            msg.put("external_period", interval);
            msg.put("external_timeunit", timeunit);
            NxLogcat.i("NexonAnalyticsSDK call to restart LogSender period!");
            enqueueCoreLog(7, msg);
        } else {
            NxLogcat.e("period value Error! or TimeUnit null value!");
            isRestart = false;
        }
        return isRestart;
    }

    /**
     * 유저 추가 정보를 등록
     *
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean setUserExtraInfo(String key, String info) {
        boolean isSet = true;
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isSet = false;
        } else if (NxLogInfo.getInstance().getUserInfo() == null) {
            NxLogcat.e("you must use [setUserInfo()] API in the first place.");
            isSet = false;
        } else if (key == null || key.isEmpty() || info == null || info.isEmpty()) {
            NxLogcat.e("Key or value is not entered!");
            isSet = false;
        } else {
            Map<String, Object> msg = new HashMap<>();
            msg.put(key, info);
            enqueueCoreLog(6, msg);
        }
        return isSet;
    }

    /**
     * Event성 로그의 중복 전송을 막을 수 있다.<br/>
     * 전달받는 type 파라미터 값으로 중복을 체크함.<br><br/>
     *
     * @param type 일회성 로그유형
     * @param body 전송할 로그 데이터
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공 또는 이미 등록된 type
     */
    public boolean enqueueLogOnlyOnce(String type, Map body) {
        boolean isLog = true;
        NxLogcat.i("EnqueueLogOnlyOnce() called by NexonAnalyticsSDK");
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isLog = false;
        }

        if (type == null || type.isEmpty()) {
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            type = "null_type";
            isLog = false;
        }

        if (body == null) {
            NxLogcat.e("Log Body is null! You have to fill in body");
            body = new HashMap();
            isLog = false;
        } else if (body.isEmpty()) {
            NxLogcat.e("Log Body is empty! You have to fill in body");
            isLog = false;
        }

        // Duplicates are checked only for valid input. A false from checkAndSetOnlyOnceType
        // returns true and queues nothing. A caller-supplied type of "null_type" is queued every
        // time.
        if (isLog && !NxLogInfo.checkAndSetOnlyOnceType(type) && !type.equals("null_type")) {
            NxLogcat.w("Containers already have that type! Type : "+type);
            return true;
        } else {
            /*
                *  Logging SDK Internal state checking...
                */
            if (isLog) {
                body.put("summary_type", 2);
                body.put("createUpTime", SystemClock.uptimeMillis());
            } else {
                body.put("summary_type", 1); // just body
            }

            // The type gets a prefix, e.g. "login" is sent as "OncePerKeyLog_login". Rejected
            // calls still reach this point and are queued with summary_type 1.
            body.put("type", "OncePerKeyLog_" + type);
            enqueueCoreLog(4, body);

            return isLog;
        }

    }

    /**
     * Log를 전송할 수 있다.<br/>
     * 로그 포맷은 INxLog클래스는 사용자가 필요한 Body데이터를 구현하여 전송한다.<br/>
     * createUpTime: SystemClock.uptimeMillis값.<br/>
     * <br/>
     * 사용법<br/>
     * 필요 로그 데이터 규격을 구현한 객체를 정의.<br/>
     *
     * @param nxLog : 로그 데이터 타입 정보 및 데이터 정의 Class에 대한 인터페이스
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean enqueueNxLog(INxLog nxLog) {
        boolean isLog = true;
        NxLogcat.i("EnqueueNxLog() called by NexonAnalyticsSDK");
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isLog = false;
        }
        if (nxLog == null) {
            // A null log is replaced by an empty one typed "null_type", so the rejected call is
            // still queued.
            nxLog = new INxLog() {
                @Override
                public String getTypeName() {
                    return "null_type";
                }

                @Override
                public Map getNxLogBody() {
                    return new HashMap();
                }
            };

            NxLogcat.e("Parameter is Empty! You have to fill in Parameter(nxlog)!");
            isLog = false;
        }

        String type = nxLog.getTypeName();

        if (type == null || type.isEmpty()) {
            type = "null_type";
            NxLogcat.e("NXLog type is null or empty! you have to fill log type!");
            isLog = false;
        }

        Map body = nxLog.getNxLogBody();

        if (body == null) {
            NxLogcat.e("NxLog's body is null! You have to fill in body");
            body = new HashMap();
            isLog = false;
        } else if (body.isEmpty()) {
            NxLogcat.e("NxLog's body is Empty! You have to fill in body");
            isLog = false;
        }
        body = new HashMap(body);


        if (isLog) {
            body.put("summary_type", 2);
            body.put("createUpTime", SystemClock.uptimeMillis());
        } else {
            body.put("summary_type", 1); // just body
        }

        body.put("type", type);
        enqueueCoreLog(4, body);

        return isLog;
    }

    /**
     * Log를 전송할 수 있다.<br/>
     * 사용법<br/>
     * 쌓일 로그를 파라미터 값으로 전달한다.<br/>
     * createUpTime: SystemClock.uptimeMillis값.<br/>
     *
     * @param type : 로그의 타입, 
     * @param body : 로그 데이터
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean enqueueLog(String type, Map body) {
        boolean isLog = true;
        NxLogcat.i("EnqueueLog() called by NexonAnalyticsSDK");
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isLog = false;
        }

        /*
            * Let's check the Parameters...
            */
        if (type == null || type.isEmpty()) {
            type = "null_type";
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            isLog = false;
        }

        // A copy of the caller's map gets summary_type, createUpTime and type added, and it is
        // handed to the handler thread. A null body becomes a new empty map so the failed call can
        // still be queued.
        if (body == null) {
            NxLogcat.e("Log Body is null! You have to fill in body");
            body = new HashMap();
            isLog = false;
        } else if (body.isEmpty()) {
            NxLogcat.e("Log Body is empty! You have to fill in body");
            isLog = false;
        }
        body = new HashMap(body);

        /*
            * Logging SDK Internal state checking...
            */
        if (isLog) {
            // summary_type 2 marks a valid log with its uptime stamp. 1 marks a rejected one,
            // which is still queued with just its body.
            body.put("summary_type", 2);
            body.put("createUpTime", SystemClock.uptimeMillis());
        } else {
            body.put("summary_type", 1); // just body
        }

        body.put("type", type);
        enqueueCoreLog(4, body);

        return isLog;
    }

    /**
     * FunnelMap 의 경우는 Funnel name값을 체크해서 중복제거가 된다. 애초에 Funnel 타입으로 설정되기 때문에, Log Type은 함수 내에서 삽입된다.<br/>
     * funnel name 값으로 중복을 제거한다.<br><br/>
     *
     * @param name    Funnel 이름, 중복 체크에 사용함
     * @param funnel 저장할Body(Key, value)
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공 또는 이미 등록된 Funnel name
     */
    public boolean enqueueFunnelLog(String name, Map funnel) {
        boolean isLog = true;
        NxLogcat.i("EnqueueFunnelLog() called by NexonAnalyticsSDK");
        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isLog = false;
        }

        /*
            * Let's check the Parameters...
            */
        if (name == null || name.isEmpty()) {
            NxLogcat.e("Funnel Name is empty! You have to fill in funnel name!");
            isLog = false;
        }

        // Funnel names are checked for duplicates only on valid calls. A repeated name returns
        // true and queues nothing.
        if (isLog && !NxLogInfo.checkAndSetFunnelName(name)) {
            NxLogcat.w("Funnel Container already have that FunnelName! FunnelName : "+name);
            return true;
        } else {

            // A new map is built here. On rejection the funnel payload is dropped and only
            // summary_type and type are sent. A null funnel map is accepted.
            Map msg = new HashMap();

            /*
             * Logging SDK Internal state checking...
             */
            if (isLog) {
                msg.put("summary_type", 2);
                msg.put("createUpTime", SystemClock.uptimeMillis());
                msg.put("funnelstagename", name);
                if (funnel != null) {
                    msg.put("funnelinfo", new HashMap(funnel));
                }
            } else {
                msg.put("summary_type", 1); // just body
            }

            msg.put("type", "Mobile_Funnel");

            enqueueCoreLog(4, msg);

        }

        return isLog;
    }

    /**
     * 스테이지 로그를 전달한다.<br/>
     *
     * @param stage : 스테이지 값
     * @param name  : 스테이지 설명
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean enqueueStageLog(int stage, String name) {
        boolean isStage = true;
        NxLogcat.i("EnqueueStageLog() called by NexonAnalyticsSDK");

        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isStage = false;
        }

        // -9999 is refused as a stage code. A rejected stage is still queued under code 2, without
        // the stage value.
        if (stage == -9999) {
            NxLogcat.e("You not use this stage code!");
            isStage = false;
        }

        Map stageInfo = new HashMap();

        /*
        * Logging SDK Internal state checking...
        */
        if (isStage) {
            stageInfo.put("summary_type", 2);
            stageInfo.put("createUpTime", SystemClock.uptimeMillis());
            stageInfo.put("stage", stage);
            // A null name just leaves out "comment".
            if (name != null) {
                stageInfo.put("comment", name);
            }
        } else {
            stageInfo.put("summary_type", 1); // just body
        }

        enqueueCoreLog(2, stageInfo);

        return isStage;
    }

    /**
     * 에러로그를 전달한다.<br/>
     *
     * @param error     : 발생에러 코드
     * @param errorName : 발생에러 설명
     * @return false : 값이 올바르지 않거나, 초기화 되지 않은 경우, true : 요청 성공
     */
    public boolean enqueueErrorLog(int error, String errorName) {
        boolean isError = true;
        NxLogcat.i("EnqueueErrorLog() called by NexonAnalyticsSDK");

        if (curState <= STATE_STOP) {
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            isError = false;
        }

        // -9999 is refused as an error code. A rejected error is still queued under code 3,
        // without errorCode.
        if (error == -9999) {
            NxLogcat.e("You not use this error code!");
            isError = false;
        }

        Map errorInfo = new HashMap();

        /*
        * Logging SDK Internal state checking...
        */
        if (isError) {
            errorInfo.put("summary_type", 2);
            errorInfo.put("createUpTime", SystemClock.uptimeMillis());
            errorInfo.put("errorCode", error);
            if (errorName != null) {
                errorInfo.put("comment", errorName);
            }
        } else {
            errorInfo.put("summary_type", 1); // just body
        }

        enqueueCoreLog(3, errorInfo);

        return isError;
    }

}

/*
 * Runs the analytics engine on its own looper thread. Callers queue numbered messages to the
 * handler created in startAndWait, and handleMessage turns them into initialization, queued logs,
 * user info updates and send-period changes. Logs sit in a list that is touched only from
 * handleMessage on this thread. A self-rescheduling MSG_SEND message posts up to 100 of them at a
 * time as JSON to the collector named by the game client's regionDomain. getNxMsgHandler returns
 * null until startAndWait has run, and nothing is sent until a start message supplies a collector
 * address.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The analytics engine: handles the messages NexonAnalytics queues (1 and 8 start, 2 stage log,
 * 3 error log, 4 log, 5 user info, 6 user extra info, 7 sender period), keeps the logs in a queue
 * and sends them in batches to the collector (the game client's regionDomain) on a period.
 */
class NxMsgHandlerThread extends HandlerThread implements Handler.Callback {
    private static final long DEFAULT_SEND_PERIOD_MILLIS = 30000L;
    private static final int MAX_BATCH_SIZE = 100;
    /**
     * This number differs from the message numbers 1 to 8 that handleMessage serves, so the send
     * timer shares the handler without clashing with them.
     */
    private static final int MSG_SEND = 100;
    /**
     * A log whose summary_type is this Integer is counted as deleted and never queued.
     */
    private static final int SUMMARY_TYPE_REJECTED = 1;

    /**
     * The queue is only read and written inside handleMessage on this thread, so it needs no lock;
     * it shrinks only when a send gets a 2xx answer.
     */
    private final List<Map<String, Object>> queue = new ArrayList<>();
    private final Gson gson = new Gson();
    private Handler handler;
    /**
     * Null until a start message succeeds; while it is null, send() does nothing, but logs still
     * queue.
     */
    private Map<String, Object> gameClientInfo;
    private long sendPeriodMillis = DEFAULT_SEND_PERIOD_MILLIS;

    NxMsgHandlerThread() {
        super("NxMsgHandlerThread");
    }

    void startAndWait() {
        start();
        // getLooper blocks until the thread has prepared its looper.
        handler = new Handler(getLooper(), this) {
            // sendMessage and sendMessageDelayed both end in sendMessageAtTime, so this override
            // sees messages posted through either; it runs on the calling thread, not on the
            // looper.
            @Override
            @SuppressWarnings("unchecked")
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // The user info is recorded as it is queued, so that a call right after it sees it.
                if (msg.what == 5) {
                    NxLogInfo.getInstance().setUserInfo((Map<String, Object>) msg.obj);
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
    }

    Handler getNxMsgHandler() {
        return handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Each caller message carries its data as a Map in obj. MSG_SEND, posted by
        // sendEmptyMessageDelayed, has a null obj; the cast allows that, and no case that MSG_SEND
        // reaches reads body.
        Map<String, Object> body = (Map<String, Object>) msg.obj;
        switch (msg.what) {
            case 1:
            case 8:
                initialize(body);
                break;
            case 2:
                enqueue("Mobile_Stage", body);
                break;
            case 3:
                enqueue("Mobile_Error", body);
                break;
            case 4:
                // For generic logs the type comes from the body's own "type" key; enqueue copies
                // the body before writing that key back.
                enqueue((String) body.get("type"), body);
                break;
            case 5:
                // Recorded when queued (startAndWait).
                break;
            case 6:
                NxLogInfo.getInstance().putUserExtraInfo(body);
                break;
            case 7:
                // Converts the caller's period to milliseconds: TimeUnit.SECONDS with 60L gives
                // 60000. The values must be a TimeUnit and a Long, or the casts throw.
                // Rescheduling at once makes the new period count from now, not from after the
                // pending send.
                sendPeriodMillis = ((TimeUnit) body.get("external_timeunit")).toMillis((Long) body.get("external_period"));
                scheduleSend();
                break;
            case MSG_SEND:
                // The next send is scheduled only after this one returns, so sends never overlap,
                // and a slow request pushes back the one after it.
                send();
                scheduleSend();
                break;
            default:
                // Returning false for unknown numbers passes them on to the Handler's own
                // handleMessage.
                return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void initialize(Map<String, Object> msg) {
        NxStateCallback stateCallback = (NxStateCallback) msg.get("NxStateCallback");
        Map<String, Object> clientInfo = (Map<String, Object>) msg.get("gameclientInfo");
        Object regionDomain = clientInfo.get("regionDomain");
        // Without a context or a non-empty collector address, the engine reports STATE_STOP, does
        // not replace gameClientInfo and schedules no send.
        if (msg.get("context") == null || regionDomain == null || regionDomain.toString().isEmpty()) {
            NxLogcat.e("No collector address to send logs to.");
            stateCallback.setCurrentState(NexonAnalytics.STATE_STOP);
            return;
        }
        if (msg.containsKey("configInfo")) {
            NxLogcat.i("Test configuration : " + msg.get("configInfo"));
        }
        // A second start message replaces the client info and restarts the send timer.
        gameClientInfo = clientInfo;
        stateCallback.setCurrentState(NexonAnalytics.STATE_INITIALIZED);
        scheduleSend();
    }

    private void enqueue(String type, Map<String, Object> log) {
        NxTESTInfos counts = NxTESTInfos.getInstance();
        Object summaryType = log.get("summary_type");
        // The instanceof check guards the unboxing, so a missing or non-Integer summary_type lets
        // the log queue normally.
        if (summaryType instanceof Integer && (Integer) summaryType == SUMMARY_TYPE_REJECTED) {
            NxLogcat.w("Rejected log is not sent. type : " + type);
            counts.setDeletedLogCount(counts.getDeletedLogCount() + 1);
            return;
        }
        // Copying leaves the caller's map unchanged when the type key is added.
        Map<String, Object> entry = new HashMap<>(log);
        entry.put("type", type);
        queue.add(entry);
        counts.setRemainLogCount(queue.size());
    }

    private void scheduleSend() {
        // Removing any pending MSG_SEND first keeps at most one send timer. Init, period changes
        // and the post-send reschedule therefore restart the countdown instead of stacking sends.
        handler.removeMessages(MSG_SEND);
        handler.sendEmptyMessageDelayed(MSG_SEND, sendPeriodMillis);
    }

    private void send() {
        if (gameClientInfo == null || queue.isEmpty()) {
            return;
        }
        NxTESTInfos counts = NxTESTInfos.getInstance();
        // Copying the sublist detaches the batch from the queue. With 250 logs queued, the batch
        // is the first 100; after a success, 150 remain for the next tick.
        List<Map<String, Object>> batch = new ArrayList<>(queue.subList(0, Math.min(MAX_BATCH_SIZE, queue.size())));
        Map<String, Object> payload = new HashMap<>();
        payload.put("gameClientInfo", gameClientInfo);
        payload.put("userInfo", NxLogInfo.getInstance().getUserInfo());
        payload.put("userExtraInfo", NxLogInfo.getInstance().getUserExtraInfo());
        payload.put("logs", batch);
        // This count grows per attempt: a batch that fails and is retried is counted again here,
        // but adds to the completed count only once it succeeds.
        counts.setSendTryLogCount(counts.getSendTryLogCount() + batch.size());

        HttpURLConnection connection = null;
        try {
            // The request goes to regionDomain with "/logs" appended. regionDomain must include a
            // scheme, because new URL throws on a bare host, and that lands in the catch below.
            connection = (HttpURLConnection) new URL(gameClientInfo.get("regionDomain") + "/logs").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(gson.toJson(payload).getBytes("UTF-8"));
            out.close();
            // Integer division maps any code from 200 to 299 to 2. Only those codes drop the
            // batch; any other code leaves it at the head of the queue to be resent next period.
            if (connection.getResponseCode() / 100 == 2) {
                // Clearing this sublist removes exactly the sent entries; no log can have been
                // enqueued meanwhile, since enqueue runs on this same thread.
                queue.subList(0, batch.size()).clear();
                counts.setSendCompletedLogCount(counts.getSendCompletedLogCount() + batch.size());
            } else {
                NxLogcat.w("Collector answered " + connection.getResponseCode());
            }
        } catch (Exception e) {
            NxLogcat.w("Sending logs failed : " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        counts.setRemainLogCount(queue.size());
    }
}

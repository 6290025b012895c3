/*
 * Holds one shared instance of delivery counters that the engine updates. It counts logs dropped
 * as rejected, logs included in send attempts, logs the collector accepted and logs still queued,
 * and records whether any send has succeeded. The fields are volatile, so readers on other threads
 * see current values. The counts advance by get-then-set, which stays exact only while a single
 * thread does the updating.
 */
package com.callalin.nexonanalyticssdk;

/**
 * 로그 전송 기록: 지운 로그, 보내려 한 로그, 보낸 로그, 남은 로그의 개수와 첫 전송 성공 여부.
 */
class NxTESTInfos {
    private static final NxTESTInfos instance = new NxTESTInfos();

    private volatile long deletedLogCount;
    private volatile long sendTryLogCount;
    private volatile long sendCompletedLogCount;
    private volatile long remainLogCount;
    private volatile boolean firstSendCompletedFlag;

    static NxTESTInfos getInstance() {
        return instance;
    }

    long getDeletedLogCount() {
        return deletedLogCount;
    }

    void setDeletedLogCount(long count) {
        deletedLogCount = count;
    }

    long getSendTryLogCount() {
        return sendTryLogCount;
    }

    void setSendTryLogCount(long count) {
        sendTryLogCount = count;
    }

    long getSendCompletedLogCount() {
        return sendCompletedLogCount;
    }

    void setSendCompletedLogCount(long count) {
        // Once a positive count is stored, the flag turns true, and no method here clears it.
        if (count > 0) {
            firstSendCompletedFlag = true;
        }
        sendCompletedLogCount = count;
    }

    long getRemainLogCount() {
        return remainLogCount;
    }

    void setRemainLogCount(long count) {
        remainLogCount = count;
    }

    boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }
}

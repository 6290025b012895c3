package com.callalin.nexonanalyticssdk;

/**
 * 엔진 상태(NexonAnalytics.STATE_STOP, STATE_INITIALIZED)를 알린다.
 */
public interface NxStateCallback {
    void setCurrentState(int state);
}

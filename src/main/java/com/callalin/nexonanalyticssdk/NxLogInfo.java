/*
 * Process-wide analytics state held by one static instance: the user info map and the merged extra
 * user info. Two static sets record which only-once log types and which funnel names have already
 * been seen. The engine reads the user info, and a copy of the extra info, for each batch it
 * sends.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 사용자 정보와, 한 번만 보내는 로그 타입과 퍼널 이름의 기록.
 */
class NxLogInfo {
    private static final NxLogInfo instance = new NxLogInfo();
    private static final Set<String> onlyOnceTypes = new HashSet<>();
    private static final Set<String> funnelNames = new HashSet<>();

    /**
     * This field is volatile because setUserInfo runs on the thread that queues message 5, while
     * sends read it on the engine's thread; this class only ever replaces the reference whole.
     */
    private volatile Map<String, Object> userInfo;
    private final Map<String, Object> userExtraInfo = new HashMap<>();

    static NxLogInfo getInstance() {
        return instance;
    }

    /**
     * 처음 보는 타입이면 기록하고 true.
     */
    static boolean checkAndSetOnlyOnceType(String type) {
        synchronized (onlyOnceTypes) {
            // Set.add returns false for a duplicate, so when two calls pass the same type only the
            // first gets true; the lock keeps this true across threads.
            return onlyOnceTypes.add(type);
        }
    }

    static boolean checkAndSetFunnelName(String name) {
        synchronized (funnelNames) {
            return funnelNames.add(name);
        }
    }

    Map<String, Object> getUserInfo() {
        return userInfo;
    }

    void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    Map<String, Object> getUserExtraInfo() {
        synchronized (userExtraInfo) {
            // A copy is returned so that serializing it during a send does not race with a putAll
            // on another thread.
            return new HashMap<>(userExtraInfo);
        }
    }

    void putUserExtraInfo(Map<String, Object> extraInfo) {
        synchronized (userExtraInfo) {
            userExtraInfo.putAll(extraInfo);
        }
    }
}

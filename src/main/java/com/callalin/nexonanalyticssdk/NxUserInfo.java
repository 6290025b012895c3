/*
 * Carries the user identity sent with logs; info() copies the four fields into a map, boxing npsn
 * as a Long, to serve as the engine's userInfo.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그와 함께 보내는 사용자 정보.
 */
public class NxUserInfo {
    public long npsn;
    public String accountNo;
    public String sessionId;
    public String umk;

    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        info.put("npsn", npsn);
        info.put("accountNo", accountNo);
        info.put("sessionId", sessionId);
        info.put("umk", umk);
        return info;
    }
}

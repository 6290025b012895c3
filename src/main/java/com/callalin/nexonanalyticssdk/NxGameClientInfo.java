/*
 * Holds the game client's service id, mid and collector address. info() copies them into a map
 * keyed by the field names, and the engine reads "regionDomain" from that kind of map.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그를 보내는 게임 클라이언트. regionDomain은 수집 서버의 주소다.
 */
public class NxGameClientInfo {
    public String serviceId;
    public String mid;
    public String regionDomain;

    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        info.put("serviceId", serviceId);
        info.put("mid", mid);
        info.put("regionDomain", regionDomain);
        return info;
    }
}

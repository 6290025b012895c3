/*
 * toMap round-trips through JSON. Gson reads numbers into Object as Double, so loginType 4 comes
 * back as 4.0, and null fields are left out as keys.
 */
package com.callalin.core.session.model;

import com.callalin.core.util.NXJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * SNS 사용자 정보. NXToySessionManager가 JSON으로 저장한다.
 */
public class NXToyUserInfo {
    public int loginType;
    public String id;
    public String name;

    public NXToyUserInfo() { }

    public Map<String, Object> toMap() {
        return NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), new TypeToken<Map<String, Object>>() {}.getType());
    }
}

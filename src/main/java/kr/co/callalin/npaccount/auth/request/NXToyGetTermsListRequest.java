/*
 * Sends the type as the only body field to /terms/list; the result's terms list has no
 * initializer, so it is null until the reply fills it.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * 아직 동의하지 않은 약관 목록. type은 "app"이다.
 */
public class NXToyGetTermsListRequest extends NXToyAccountRequest {
    public NXToyGetTermsListRequest(String type) {
        super("/terms/list", body(type), NXToyTermsListResult.class);
    }

    private static Map<String, Object> body(String type) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        return body;
    }
}

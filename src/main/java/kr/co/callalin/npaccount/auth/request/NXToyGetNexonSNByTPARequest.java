/*
 * Posts both values under keys of the same name to /nexonsn/tpa and decodes the reply into the
 * same NXToyNexonSNResult as the ID-and-password request.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * 웹 로그인 화면이 돌려준 token과 state로 Nexon SN을 받는다.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyAccountRequest {
    public NXToyGetNexonSNByTPARequest(String token, String state) {
        super("/nexonsn/tpa", body(token, state), NXToyNexonSNResult.class);
    }

    private static Map<String, Object> body(String token, String state) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("state", state);
        return body;
    }
}

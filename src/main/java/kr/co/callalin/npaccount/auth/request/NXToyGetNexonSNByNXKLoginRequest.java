/*
 * Posts the ID and password as plain strings to /nexonsn/nxk; the result type's no-arg constructor
 * sets its request tag to GetNexonSN.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * 넥슨 아이디와 비밀번호로 Nexon SN을 받는다.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyAccountRequest {
    public NXToyGetNexonSNByNXKLoginRequest(String id, String pw) {
        super("/nexonsn/nxk", body(id, pw), NXToyNexonSNResult.class);
    }

    private static Map<String, Object> body(String id, String pw) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("pw", pw);
        return body;
    }
}

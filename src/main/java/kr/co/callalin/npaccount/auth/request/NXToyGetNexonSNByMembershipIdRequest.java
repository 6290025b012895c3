/*
 * Posts the login type and member ID with both provider tokens to /nexonsn/membership; the result
 * holds nexonSN and memSNUuid as strings.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

/**
 * 외부 계정(Google, Facebook, Naver)의 회원 아이디로 Nexon SN을 받는다.
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyAccountRequest {
    public NXToyGetNexonSNByMembershipIdRequest(int loginType, String memberId, String fbBizToken, String naverAccessToken) {
        super("/nexonsn/membership", body(loginType, memberId, fbBizToken, naverAccessToken), NXToyGetNexonSNByMembershipIdResult.class);
    }

    private static Map<String, Object> body(int loginType, String memberId, String fbBizToken, String naverAccessToken) {
        Map<String, Object> body = new HashMap<>();
        // All four keys are always put, so a token that the login type does not use is sent as a
        // null value rather than left out.
        body.put("loginType", loginType);
        body.put("memberId", memberId);
        body.put("fbBizToken", fbBizToken);
        body.put("naverAccessToken", naverAccessToken);
        return body;
    }
}

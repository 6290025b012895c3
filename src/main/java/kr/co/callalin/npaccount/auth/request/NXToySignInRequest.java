/*
 * Builds the /sign-in body from credentials, two device identifiers, the login type and an
 * optional extra map, and decodes the reply into NXToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/**
 * 로그인. npsn은 게스트에서 넘어올 때 게스트의 npsn, 그 외에는 "0"이다.
 */
public class NXToySignInRequest extends NXToyAccountRequest {
    public NXToySignInRequest(String npsn, String id, byte[] pw, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalBody) {
        super("/sign-in", body(npsn, id, pw, uuid, uuid2, loginType, optionalBody), NXToyLoginResult.class);
    }

    private static Map<String, Object> body(String npsn, String id, byte[] pw, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalBody) {
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", npsn);
        body.put("id", id);
        // The password bytes are decoded as UTF-8; a null array becomes an empty string, so this
        // key never holds null. Example: bytes 0x61 0x62 give "ab".
        body.put("pw", pw == null ? "" : new String(pw, Charset.forName("UTF-8")));
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        body.put("loginType", loginType);
        // Without an optional body the key is still put, holding a null value.
        body.put("optional", optionalBody == null ? null : optionalBody.toMap());
        return body;
    }
}

/*
 * Posts an empty body under the given session's headers, so the server has only that session to
 * work from; the reply carries encryptedData.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * 실명 인증 페이지에 넘길 값을 계정 서버에서 암호화해 받는다.
 */
public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyAccountRequest {
    public NXToyEncryptForNXKRealNameAuthenticationRequest(NXToySession session) {
        super(session, "/nxk/encrypt", new HashMap<String, Object>(), NXToyNXKEncryptResult.class);
    }
}

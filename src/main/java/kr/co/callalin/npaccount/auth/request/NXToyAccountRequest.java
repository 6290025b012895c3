/*
 * Base for the account-server requests: each subclass passes a path, a body map and the result
 * class to decode into.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;

import java.util.Map;

/**
 * 계정 서버(Bolt)에 JSON 바디를 POST하는 요청. session이 null이면 현재 세션의 헤더를 쓴다.
 */
public class NXToyAccountRequest extends NXToyBoltRequest {
    public NXToyAccountRequest(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        this(null, path, body, resultClass);
    }

    public NXToyAccountRequest(NXToySession session, String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        // Sets method, path, result type, headers and body on the inherited NXToyBoltRequest; the
        // body map is passed on as given.
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL(path);
        setResultClass(resultClass);
        setRequestHeader(session);
        setMessageBody(body);
    }
}

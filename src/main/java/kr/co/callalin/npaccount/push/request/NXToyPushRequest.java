/*
 * POST request to the push server. The base URL comes from the Push entry of the application
 * config, the given path is appended, and the JSON body is set last.
 */
package kr.co.callalin.npaccount.push.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * 푸시 서버에 현재 세션으로 JSON 바디를 POST하는 요청. 헤더와 바디는 계정 서버와 같다.
 */
public class NXToyPushRequest extends NXToyBoltRequest {
    public NXToyPushRequest(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        super();
        // The base URL is set here, before addPathToHttpURL appends path onto it.
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push).getUrl());
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL(path);
        setResultClass(resultClass);
        setRequestHeader();
        setMessageBody(body);
    }
}

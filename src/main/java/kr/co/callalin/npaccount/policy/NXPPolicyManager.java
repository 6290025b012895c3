/*
 * Singleton that reports the optional-term consent state to the account server. It sends one POST
 * to /policy/consignment whose body carries only the state, and passes the server's result to the
 * caller's listener.
 */
package kr.co.callalin.npaccount.policy;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyAccountRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 개인정보 처리 위탁 동의처럼, 선택 약관의 동의 상태를 계정 서버에 알린다.
 */
public class NXPPolicyManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final NXPPolicyManager instance = new NXPPolicyManager();

    public static NXPPolicyManager getInstance() {
        return instance;
    }

    /**
     * @param state 선택 약관의 동의 값(NXToyTerm.isOptional)
     */
    public void setPersonalInformationConsignmentState(Activity activity, int state, final NPListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("state", state);
        // The listener receives whatever result the request completes with, success or error,
        // unchanged.
        NXToyRequestPostman.getInstance().postRequest(new NXToyAccountRequest("/policy/consignment", body, NXToyResult.class), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }
}

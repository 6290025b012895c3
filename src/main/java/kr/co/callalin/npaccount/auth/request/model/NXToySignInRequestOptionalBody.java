package kr.co.callalin.npaccount.auth.request.model;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그인 요청에 덧붙이는 기기와 계정 정보.
 */
public class NXToySignInRequestOptionalBody {
    private final Map<String, Object> body = new HashMap<>();

    /**
     * @param extra 서비스별 추가 값. null이면 넣지 않는다.
     */
    public NXToySignInRequestOptionalBody(Context context, String memberId, Map<String, Object> extra) {
        body.put("memberId", memberId);
        body.put("packageName", context.getPackageName());
        body.put("model", Build.MODEL);
        if (extra != null) {
            body.putAll(extra);
        }
    }

    public Map<String, Object> toMap() {
        return body;
    }
}

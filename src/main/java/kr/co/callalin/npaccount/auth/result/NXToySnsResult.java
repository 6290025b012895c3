package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 외부 계정(SNS) 호출의 결과. data의 키는 호출마다 다르다(연결 상태, 토큰, 사용자 정보, 친구 등).
 */
public class NXToySnsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int loginType;
        public Map<String, Object> data = new HashMap<>();
    }
}

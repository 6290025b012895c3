/*
 * Decodes into a single int state, which stays 0 unless the reply sets it.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 2차 비밀번호의 상태(NXPSecondPasswordState의 값).
 */
public class NXToySecondPasswordResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int state;
    }
}

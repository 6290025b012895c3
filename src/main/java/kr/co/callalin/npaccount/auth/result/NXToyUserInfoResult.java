/*
 * Holds an npSN, login type, account ID and umKey; the strings start empty and the numbers at
 * zero.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npSN;
        public int loginType;
        public String accountId = "";
        public String umKey = "";
    }
}

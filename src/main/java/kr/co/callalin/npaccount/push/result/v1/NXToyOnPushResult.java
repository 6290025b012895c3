/*
 * Push-on response: one ResultSet with createdAt and status, both empty strings until filled.
 */
package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyOnPushResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String createdAt = "";
        public String status = "";
    }
}

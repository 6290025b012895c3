/*
 * Push status response wrapping one ResultSet: on/off state, timestamp, status text and optional
 * per-type policies.
 */
package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

public class NXToyPushStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * pushStatus는 -1 모름, 0 꺼짐, 1 켜짐. policies는 정책을 물었을 때만 있다.
     */
    public static class ResultSet {
        public int pushStatus = -1;
        public String createdAt = "";
        public String status = "";
        /**
         * Left null by default, unlike the other fields.
         */
        public NXPPushPolicies policies;
    }
}

/*
 * Holds a service ID and title, a uuid and an npsn; the strings default to empty and npsn to 0.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String serviceId = "";
        public String serviceTitle = "";
        public String uuid = "";
        public long npsn;
    }
}

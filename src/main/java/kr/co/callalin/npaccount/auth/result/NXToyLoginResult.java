package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npSN;
        public String npToken = "";
        public String umKey = "";
        /** The signed-in account's login type, where the server names it (a restored account). */
        public int loginType;
    }
}

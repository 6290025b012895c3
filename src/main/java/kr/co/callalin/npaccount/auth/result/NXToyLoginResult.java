package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long npSN;
        public String npToken = "";
        public String umKey = "";
    }
}

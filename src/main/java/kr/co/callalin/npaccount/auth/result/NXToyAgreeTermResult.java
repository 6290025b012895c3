/*
 * Decodes the /terms/agree reply that carries a new token; npToken starts as an empty string.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyAgreeTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken = "";
    }
}

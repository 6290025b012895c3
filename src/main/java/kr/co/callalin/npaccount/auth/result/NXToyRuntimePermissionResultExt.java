/*
 * Carries a runtime permission reply: the request code plus permissions and grant results, both
 * empty arrays by default.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public int requestCode;
        public String[] permissions = new String[0];
        public int[] grantResults = new int[0];
    }
}

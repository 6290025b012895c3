/*
 * Decodes a Nexon SN reply holding the SN both as a long and as a string. The no-arg constructor
 * tags the result as GetNexonSN, while the error constructor takes the tag from its caller.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long nexonSN;
        public String nexonSNString = "";
        public String memSNUuid = "";
    }

    public NXToyNexonSNResult() {
        this.requestTag = NXToyRequestTag.GetNexonSN.getValue();
    }

    public NXToyNexonSNResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}

/*
 * Empty result whose constructor sets requestTag to the CloseCustomWeb tag, marking which request
 * it answers.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXCloseCustomWebResult extends NXToyResult {
    public NXCloseCustomWebResult() {
        this.requestTag = NXToyRequestTag.CloseCustomWeb.getValue();
    }
}

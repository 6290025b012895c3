/*
 * Empty result whose constructor sets requestTag to the ShowCustomWeb tag, marking which request
 * it answers.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXShowCustomWebResult extends NXToyResult {
    public NXShowCustomWebResult() {
        this.requestTag = NXToyRequestTag.ShowCustomWeb.getValue();
    }
}

/*
 * Empty result whose constructor sets requestTag to the GoUrlCustomWeb tag, marking which request
 * it answers.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPGoUrlCustomWebResult extends NXToyResult {
    public NXPGoUrlCustomWebResult() {
        this.requestTag = NXToyRequestTag.GoUrlCustomWeb.getValue();
    }
}

/*
 * Builds the /terms/agree body, which the no-token-update variant reuses with a different flag.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * 약관에 동의한다. 서버는 새 npToken을 준다.
 */
public class NXToyAgreeTermsRequest extends NXToyAccountRequest {
    public NXToyAgreeTermsRequest(List<NXToyTerm> terms) {
        super("/terms/agree", body(terms, true), NXToyAgreeTermResult.class);
    }

    /**
     * Package-private so NXPAgreeTermsWithoutUpdateToyTokenRequest can reuse it; terms must be
     * non-null, and an empty list gives an empty termIds list. Example: terms with IDs 3 and 7
     * give termIds [3, 7], order kept.
     */
    static Map<String, Object> body(List<NXToyTerm> terms, boolean updateToken) {
        List<Integer> termIds = new ArrayList<>();
        for (NXToyTerm term : terms) {
            termIds.add(term.termID);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("termIds", termIds);
        body.put("updateToken", updateToken);
        return body;
    }
}

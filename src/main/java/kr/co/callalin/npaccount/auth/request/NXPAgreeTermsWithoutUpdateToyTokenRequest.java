/*
 * Uses the same /terms/agree body as NXToyAgreeTermsRequest but with updateToken false, and
 * decodes into a result whose npToken defaults to empty.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * 약관에 동의하되 지금의 npToken을 그대로 쓴다.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyAccountRequest {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> terms) {
        super("/terms/agree", NXToyAgreeTermsRequest.body(terms, false), NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }
}

/*
 * Posts an empty body to /country/located and decodes the reply into NXToyLocatedCountryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;

/**
 * 접속한 위치의 국가를 묻는다.
 */
public class NXToyGetLocatedCountryRequest extends NXToyAccountRequest {
    public NXToyGetLocatedCountryRequest() {
        super("/country/located", new HashMap<String, Object>(), NXToyLocatedCountryResult.class);
    }
}

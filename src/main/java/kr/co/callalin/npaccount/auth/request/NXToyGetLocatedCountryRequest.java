package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLocatedCountryResult;

/**
 * 접속한 위치의 국가를 묻는다.
 */
public class NXToyGetLocatedCountryRequest extends NXToyBoltRequest {
    public NXToyGetLocatedCountryRequest() {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/country/located");
        setResultClass(NXToyLocatedCountryResult.class);
        setRequestHeader();
        setMessageBody(new HashMap<String, Object>());
    }
}

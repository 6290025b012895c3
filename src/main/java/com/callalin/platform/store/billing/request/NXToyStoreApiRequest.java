/*
 * Shared base for the store's server calls. Each subclass passes a path, a form built by form()
 * and the class its reply is parsed into. The constructor turns them into a POST that carries the
 * current NexonStore ticket in its header.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST to the store server with the store's ticket and form fields (String values only).
 */
class NXToyStoreApiRequest extends NXToyStoreRequest {
    /**
     * The ticket is read from NexonStore when the request is built, so a request built earlier
     * keeps whatever getTicket returned at that time.
     */
    NXToyStoreApiRequest(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL(path);
        setResultClass(resultClass);
        Map<String, String> header = new HashMap<>();
        header.put(X_TOY_TICKET_HEADER_FIELD_NAME, NexonStore.getTicket());
        putMessageHeader(header);
        setMessageBody(body);
    }

    /**
     * Pairs up alternating key and value arguments, skipping any pair whose value is null and
     * ignoring a trailing key with no value. For example, form("a", "1", "b", null, "c") gives
     * {a=1}. A repeated key with a non-null value overwrites the earlier one.
     */
    static Map<String, Object> form(String... keyValues) {
        Map<String, Object> form = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                form.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return form;
    }
}

package com.callalin.platform.store.billing.request;

import com.callalin.platform.store.billing.result.NXToyConsumeResult;

/**
 * Consumes a verified stamp ("normal") or gives a consumed one a fresh token ("restore").
 */
public class NXToyConsumeRequest extends NXToyStoreApiRequest {
    public NXToyConsumeRequest(String stampId, String consumeType) {
        super("/consume", form("stamp_id", stampId, "type", consumeType), NXToyConsumeResult.class);
    }
}

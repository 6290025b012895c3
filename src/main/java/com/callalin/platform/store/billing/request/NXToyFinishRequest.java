package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Tells the store server the item of the stamp token was delivered.
 */
public class NXToyFinishRequest extends NXToyStoreApiRequest {
    public NXToyFinishRequest(String stampToken) {
        super("/finish", form("stamp_token", stampToken), NXToyResult.class);
    }
}

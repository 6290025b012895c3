package com.callalin.platform.store.billing.request;

import com.callalin.platform.store.billing.result.NXToyRestoreResult;

/**
 * The user's stamps that were paid for and not finished.
 */
public class NXToyRestoreRequest extends NXToyStoreApiRequest {
    public NXToyRestoreRequest(String userId) {
        super("/restore", form("user_id", userId), NXToyRestoreResult.class);
    }
}

/*
 * Sends a stamp id and the store receipt to the store server's /verify path, with the market type
 * and client id from NexonStore added. The reply is parsed as a plain NXToyResult with no extra
 * fields.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;

/**
 * Has the store server verify the store's receipt for a stamp.
 */
public class NXToyVerifyRequest extends NXToyStoreApiRequest {
    public NXToyVerifyRequest(String stampId, String purchaseData, String userId, String productId) {
        super("/verify", form("stamp_id", stampId, "purchase_data", purchaseData, "user_id", userId, "product_id", productId,
                "market_type", NexonStore.getMarketType(), "client_id", NexonStore.getClientId()), NXToyResult.class);
    }
}

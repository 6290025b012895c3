/*
 * Builds the POST to the store server's /issue path that asks for a stamp for a purchase, and the
 * reply is parsed into NXToyIssueResult.
 */
package com.callalin.platform.store.billing.request;

import android.util.Base64;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Issues a stamp for the user's purchase of the product. The payloads travel as Base64 JSON.
 */
public class NXToyIssueRequest extends NXToyStoreApiRequest {
    /**
     * meta is sent as plain JSON text while both payloads go through base64. A null meta or
     * payload becomes the text {} instead of being dropped, but a null id or type is left out of
     * the form by form().
     */
    public NXToyIssueRequest(String userId, String productId, String clientId, JSONObject meta, JSONObject servicePayload, JSONObject stampParameters, String issueType) {
        super("/issue", form("user_id", userId, "product_id", productId, "client_id", clientId,
                "meta", meta == null ? "{}" : meta.toString(),
                "service_payload", base64(servicePayload), "stamp_payload", base64(stampParameters),
                "type", issueType, "market_type", NexonStore.getMarketType(), "user_type", NexonStore.USER_TYPE), NXToyIssueResult.class);
    }

    /**
     * Encodes the UTF-8 bytes of the JSON text with NO_WRAP, so no line breaks end up inside a
     * form field.
     */
    private static String base64(JSONObject json) {
        return Base64.encodeToString((json == null ? "{}" : json.toString()).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

package com.callalin.platform.store.internal;

import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.store.billing.Constants;

import org.json.JSONObject;

import java.util.UUID;

public class Utility {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** Null for input that is not Base64. */
    public static String base64DecodeStr(String value) {
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Null for null or input that is not a JSON object. */
    public static JSONObject toJSONObject(String value) {
        try {
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** The postman's network and parsing failures become the store's; server codes stay. */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        if (toyErrorCode == NXToyErrorCode.NETWORK_ERROR.getCode()) {
            return Constants.ErrorCode.NetworkError.getValue();
        }
        if (toyErrorCode == NXToyErrorCode.SERVER_RESPONSE_ERROR.getCode()) {
            return Constants.ErrorCode.InternalParseError.getValue();
        }
        return toyErrorCode;
    }
}

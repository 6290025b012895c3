package com.callalin.platform.store.billing.vendor.interfaces;

import org.json.JSONObject;

/**
 * A product as the store describes it. The price is localized; the amount is in micros.
 */
public interface ProductInterface {
    String getProductId();

    String getType();

    String getTitle();

    String getDescription();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    JSONObject toJson();
}

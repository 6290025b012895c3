package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A purchase in the store. The purchase data is the receipt the store server verifies.
 */
public interface PurchaseInterface {
    String getProductId();

    String getDeveloperPayload();

    String getPurchaseData();
}

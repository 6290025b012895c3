package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * An app store (Google Play "gps" or OneStore "one"). Callbacks carry a null error code on success.
 */
public interface VendorInterface {
    interface IABInitCallback {
        void onFailedToRequest(int errorCode, String errorMessage);

        void onSuccess();
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> products, Constants.ErrorCode errorCode);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface product, Constants.ErrorCode errorCode);
    }

    interface IABQueryInventoryCallback {
        /** purchases is never null. */
        void onResult(List<PurchaseInterface> purchases);
    }

    interface IABPurchaseCallback {
        /** A cancel in the store is BillingVendorPurchaseUserCancel. */
        void onResult(PurchaseInterface purchase, Constants.ErrorCode errorCode);
    }

    interface IABConsumeCallback {
        void onResult(Constants.ErrorCode errorCode);
    }

    void initializeIAB(Context context, String clientId, IABInitCallback callback);

    void dispose();

    String getStoreType();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback);

    void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback);

    void queryInventory(IABQueryInventoryCallback callback);

    /** The stamp id the store server put in the payload; null or empty for a promotion purchase. */
    String getStampIdFromDeveloperPayload(String developerPayload);

    void purchase(Activity activity, String productId, String developerPayload, String encryptedUserId, IABPurchaseCallback callback);

    void consume(String productId, String purchaseData, IABConsumeCallback callback);
}

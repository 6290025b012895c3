/*
 * Keeps its catalogue, owned purchases and paying flag in static fields shared by every instance
 * and every test in the run, and no method here clears owned purchases. A purchase is stored under
 * its JSON purchase data, built from product id, payload and a random token, and consume must be
 * given that same string to remove it. Every callback is answered on the calling thread before the
 * method returns.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play store ("gps"), the vendor VendorHolder loads. It has a small
 * product catalogue of its own. A purchase answers that the user cancelled, unless a test's own
 * call has set {@link #setPaying(boolean)}; a paid purchase is owned until it is consumed.
 * Nothing is charged and nothing is sent anywhere.
 */
public class BillingGoogleManager implements VendorInterface {
    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean paying;

    static {
        catalogue.put("gem_100", new Product("gem_100", "100 Gems", 1200000000L, "₩1,200", "KRW"));
        catalogue.put("gem_550", new Product("gem_550", "550 Gems", 5900000000L, "₩5,900", "KRW"));
        catalogue.put("starter_pack", new Product("starter_pack", "Starter Pack", 3300000000L, "₩3,300", "KRW"));
    }

    /** For a test's own call: whether purchases are paid (true) or cancelled by the user (false). */
    public static synchronized void setPaying(boolean pay) {
        paying = pay;
    }

    /** For a test's own call: the user redeems a promotion in the store, outside the game (no payload). */
    public static synchronized void redeemPromotion(String productId) {
        Purchase purchase = new Purchase(productId, "", UUID.randomUUID().toString());
        owned.put(purchase.purchaseData, purchase);
    }

    static class Product implements ProductInterface {
        final String productId;
        final String title;
        final long micros;
        final String price;
        final String currency;

        Product(String productId, String title, long micros, String price, String currency) {
            this.productId = productId;
            this.title = title;
            this.micros = micros;
            this.price = price;
            this.currency = currency;
        }

        @Override public String getProductId() { return productId; }
        @Override public String getType() { return "inapp"; }
        @Override public String getTitle() { return title; }
        @Override public String getDescription() { return title; }
        @Override public String getPrice() { return price; }
        @Override public long getPriceAmountMicros() { return micros; }
        @Override public String getPriceCurrencyCode() { return currency; }

        @Override
        public JSONObject toJson() {
            try {
                return new JSONObject().put("productId", productId).put("type", getType()).put("title", title)
                        .put("price", price).put("price_amount_micros", micros).put("price_currency_code", currency);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class Purchase implements PurchaseInterface {
        final String productId;
        final String developerPayload;
        final String purchaseData;

        Purchase(String productId, String developerPayload, String purchaseToken) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            try {
                this.purchaseData = new JSONObject().put("productId", productId).put("developerPayload", developerPayload)
                        .put("purchaseToken", purchaseToken).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public String getProductId() { return productId; }
        @Override public String getDeveloperPayload() { return developerPayload; }
        @Override public String getPurchaseData() { return purchaseData; }
    }

    public BillingGoogleManager() {
    }

    @Override
    public void initializeIAB(Context context, String clientId, IABInitCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getStoreType() {
        return NexonStore.MARKET_TYPE_GOOGLE_STORE;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback) {
        List<ProductInterface> products = new ArrayList<>();
        for (String productId : productIds) {
            if (catalogue.containsKey(productId)) {
                products.add(catalogue.get(productId));
            }
        }
        callback.onResult(products, null);
    }

    @Override
    public void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback) {
        Product product = catalogue.get(productId);
        callback.onResult(product, product == null ? Constants.ErrorCode.BillingVendorItemUnavailableError : null);
    }

    @Override
    public synchronized void queryInventory(IABQueryInventoryCallback callback) {
        callback.onResult(new ArrayList<PurchaseInterface>(owned.values()));
    }

    /** The payload is the store server's JSON with the stamp id. */
    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        try {
            return developerPayload == null || developerPayload.isEmpty() ? null : new JSONObject(developerPayload).optString("stamp_id", null);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String developerPayload, String encryptedUserId, IABPurchaseCallback callback) {
        Purchase purchase;
        synchronized (BillingGoogleManager.class) {
            if (!paying) {
                purchase = null;
            } else {
                purchase = new Purchase(productId, developerPayload, UUID.randomUUID().toString());
                owned.put(purchase.purchaseData, purchase);
            }
        }
        callback.onResult(purchase, purchase == null ? Constants.ErrorCode.BillingVendorPurchaseUserCancel : null);
    }

    @Override
    public void consume(String productId, String purchaseData, IABConsumeCallback callback) {
        Purchase consumed;
        synchronized (BillingGoogleManager.class) {
            consumed = owned.remove(purchaseData);
        }
        callback.onResult(consumed == null ? Constants.ErrorCode.BillingVendorItemNotOwned : null);
    }
}

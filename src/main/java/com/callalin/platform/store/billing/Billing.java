package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides Nexon Store Billing related APIs.
 *
 */
public class Billing {
    private static final String TAG = Billing.class.getName();

    /**
     * Finishes the payment.<br>
     * Should be called in {@link RequestPaymentCallback} if the transaction state is {@link Transaction.State#Verified Verified}.
     *
     * @param stampToken Stamp token in transaction object of {@link RequestPaymentCallback#onRequestPaymentCompleted(Transaction) requestPaymentCallback}.
     * @param callback   Callback function which will be called after finishing.
     */
    public static void finish(String stampToken, FinishCallback callback) {
        // The transaction starts in the Verified state and carries the stamp token. Order uses
        // that state to finish the purchase.
        final Transaction transaction = new Transaction(Transaction.State.Verified).setStampToken(stampToken);
        // A null or empty token never reaches Order. The callback gets
        // BillingParameterInvalidError, and with no callback the call does nothing more.
        if (Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();
            if (callback != null) {
                transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
                callback.onFinished(transaction);
            }
        } else {
            // The progress bar is dismissed on both paths, even if the caller never showed one.
            final Order order = new Order(transaction);

            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction transaction) {
                    LoadingProgressBar.dismiss();
                    if (callback != null) {
                        callback.onFinished(transaction);
                    }
                }
            });
        }
    }

    /**
     * Handles activity result.<br> Called when IAP activity is completed.
     *
     * @param requestCode Request code passed from {@code Activity.onActivityResult()} in Android SDK.
     * @param resultCode  Result code passed from {@code Activity.onActivityResult()} in Android SDK.
     * @param data        Intent data passed from {@code Activity.onActivityResult()} in Android SDK.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (vendorInterface != null) {
            vendorInterface.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests the payment for the product specified in {@link PaymentInfo paymentInfo} parameter.
     * <p>
     * If the item ID and character ID exist in the {@link PaymentInfo paymentInfo} parameter, they are sent as stamp parameters.
     *
     * @param paymentInfo information of the payment item.
     * @param activity Activity which this method was called.
     * @param callback Callback function which will be called after purchase. This callback function will be executed asynchronously.
     */
    public static void requestPayment(final PaymentInfo paymentInfo, final Activity activity, final RequestPaymentCallback callback) {
        // The bar is shown before any work and is not always dismissed in the callback below.
        LoadingProgressBar.show(activity);

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();
        // Each stamp key is added only when its value is non-empty. With neither value, an empty
        // object is sent. A JSONException is ignored, so the keys already added stay.
        JSONObject stampParams = new JSONObject();
        try {
            if (Utility.isNotEmpty(itemId)) {
                stampParams.put("item_id", itemId);
            }

            if (Utility.isNotEmpty(characterId)) {
                stampParams.put("character_id", characterId);
            }
        } catch (JSONException e) {
        }

        // The state starts at Initialized. paymentInfo must not be null, because its getters are
        // called before any check.
        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stampParams);

        Order order = new Order(transaction);
        order.setActivity(activity);
        // The callback runs once Order finishes, possibly on another thread.
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                // If the transaction has an error, stop displaying the loading bar
                if (transaction.getError() != null) {
                    LoadingProgressBar.dismiss();
                }

                // If there is no error and the payment is not serverless, stop displaying the loading bar
                if (transaction.getError() == null && !paymentInfo.isServerless()) {
                    // On a serverless payment that succeeds, the bar stays visible until a later
                    // call such as finish dismisses it.
                    LoadingProgressBar.dismiss();
                }

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    /**
     * This method is deprecated. recommended use {@link #requestPayment(PaymentInfo, Activity, RequestPaymentCallback) requestPayment} method.
     * <p>
     * Requests the payment for the item specified in {@code productId} parameter.
     *
     * @param productId productId of the item
     * @param userId User id
     * @param meta Item's specification to pay.
     * @param activity Activity which this method was called.
     * @param callback Callback function which will be called after purchase.
     *
     * @see #requestPayment(PaymentInfo, Activity, RequestPaymentCallback)
     */
    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, Activity activity, final RequestPaymentCallback callback) {
        // Same as the overload below with no service payload.
        requestPayment(productId, userId, meta, null, activity, callback);
    }

    /**
     * This method is deprecated. recommended use {@link #requestPayment(PaymentInfo, Activity, RequestPaymentCallback) requestPayment} method.
     * <p>
     * Requests the payment for the item specified in {@code productId} parameter.
     *
     * @param productId productId of the item.
     * @param userId User id
     * @param meta Item's specification to pay.
     * @param servicePayload Service payload of the purchase, or {@code null}.
     * @param activity Activity which this method was called.
     * @param callback Callback function which will be called after purchase.
     *
     * @see #requestPayment(PaymentInfo, Activity, RequestPaymentCallback)
     */
    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, JSONObject servicePayload, Activity activity, final RequestPaymentCallback callback) {
        // This older path sends no stamp parameters and always dismisses the bar in its callback.
        LoadingProgressBar.show(activity);

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);

        Order order = new Order(transaction);
        order.setActivity(activity);

        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    /**
     * Get detailed information of products specified in {@code productIds} parameter.
     *
     * @param productIds List of product IDs to retrieve.
     * @param callback   Callback function which will be called after complete to request products.
     */
    public static void requestProducts(final List<String> productIds, final RequestProductsCallback callback) {

        // Uses whatever vendor VendorHolder currently holds. Assumes initialize has found one.
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();

        vendorInterface.requestProductDetails(productIds, new VendorInterface.IABProductDetailsCallback() {
            @Override
            public void onResult(List<ProductInterface> products, Constants.ErrorCode errorCode) {
                List<Product> returnProdList = new ArrayList<>();

                Error error;
                // On a vendor error the list is empty and the callback gets that error.
                if (errorCode != null) {
                    error = Error.createError(errorCode);
                } else {
                    // Requested ids the vendor did not return are added after the found products
                    // as Product(productId) entries. LinkedList.remove drops only the first match.
                    // For example, a request for [a, a, b] answered with a and b returns a, b and
                    // a placeholder for the second a.
                    List<String> missingProducts = new LinkedList<>();
                    missingProducts.addAll(productIds);

                    for (ProductInterface prod : products) {
                        returnProdList.add(new Product(prod));
                        // Products the vendor returns that were not requested are still included.
                        missingProducts.remove(prod.getProductId());
                    }

                    for (String productId : missingProducts) {
                        returnProdList.add(new Product(productId));
                    }

                    error = null;
                }

                if (callback != null) {
                    callback.onRequestProductsCompleted(returnProdList, error);
                }
            }
        });
    }

    /**
     * Restores purchases, then returns the restored transactions.
     *
     * @param activity  Activity which this method was called.
     * @param showProgress Set true if you want to show progress bar on {@code activity}.
     * @param restoreKey Restore key string or {@code null}.
     * @param callback  Callback function which will be called after restoring.
     *
     * @see #requestPayment(PaymentInfo, Activity, RequestPaymentCallback)
     */
    public static void restore(final Activity activity, boolean showProgress, String restoreKey, final RestoreCallback callback) {
        if (showProgress) {
            LoadingProgressBar.show(activity);
        }

        Restore.restore(restoreKey, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactionList) {
                // The bar is dismissed even when showProgress was false.
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRestored(transactionList);
                }
            }
        });
    }

    /**
     * Callback function which will be called after finishing the payment.
     *
     * @see #finish(String, FinishCallback)
     */
    public interface FinishCallback {
        /**
         * Called after finishing the payment.
         *
         * @param transaction Transaction data. If the error property is not {@code null} then error is occurred.
         */
        void onFinished(Transaction transaction);
    }

    /**
     * Callback function which will be called after restore purchases, then returns them.
     *
     * @see #restore(Activity, boolean, String, RestoreCallback)
     *
     */
    public interface RestoreCallback {
        /**
         * Handle restored transactions.
         *
         * @param transactionList List of restored transactions
         */
        void onRestored(List<Transaction> transactionList);
    }

    /**
     * Callback function which will be called after purchase.
     *
     * @see #requestPayment(PaymentInfo, Activity, RequestPaymentCallback)
     */
    public interface RequestPaymentCallback {
        /**
         * Called after purchase.
         *
         * @param transaction Transaction data. If the error property is not {@code null} then error is occurred.
         *                    If the state property of Transaction is {@link Transaction.State#Verified Verified},  finish method must be called.
         */
        void onRequestPaymentCompleted(Transaction transaction);
    }

    /**
     * Callback function which will be called after request for product details.
     *
     * @see #requestProducts(List, RequestProductsCallback)
     */
    public interface RequestProductsCallback {
        /**
         * Called when request for product details is completed.
         *
         * @param productList List of product detail.
         * @see Product
         */
        void onRequestProductsCompleted(List<Product> productList, Error error);
    }
}

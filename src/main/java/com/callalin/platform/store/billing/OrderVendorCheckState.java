/*
 * Asks the current vendor whether the transaction's product can be bought. On success it copies
 * the price and currency into the stamp parameters, stores the product and marks the transaction
 * VendorChecked. It then hands the order to OrderIssueState, which sends those stamp parameters
 * with its issue request. A vendor error code or a missing product ends the order in
 * OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class class OrderVendorCheckState extends OrderState
 * @brief 스토어(Vendor)에서 productId가 구매 가능한 상품인지 검사하는데 사용
 * 검사에 성공하면 상품의 가격, 통화 정보를 stampParameters에 추가하고 {@link OrderIssueState}로 진행함.
 *
 * @see OrderIssueState
 * @see OrderState
 *
 */
class OrderVendorCheckState extends OrderState{
    private static final String TAG = OrderVendorCheckState.class.getName();

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorChecked;
    }
    protected OrderState getNextOrderState() { return new OrderIssueState(); }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");
        VendorHolder.getInstance().getVendorInterface().checkPurchasableProduct(transaction.getProductId(), new VendorInterface.IABPurchasableProductCallback() {
            @Override
            public void onResult(ProductInterface productInterface, Constants.ErrorCode errorCode) {
                // A non-null error code takes priority even when a product was also returned.
                if(errorCode != null) {
                    transaction.setError(Error.createError(errorCode));
                    order.setOrderState(new OrderFailState());
                    return;
                }
                else if(productInterface == null) {
                    Logger.d(TAG, "In OrderVendorCheckState, productDetails is null!!! internal logic error.");
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // stampParameters에 상품 가격정보 추가
                JSONObject stampParameters = transaction.getStampParameters();
                try {
                    // The price goes in as the micros amount turned into a string, so 1990000
                    // becomes "1990000", not a decimal price.
                    stampParameters.put("price", String.valueOf(productInterface.getPriceAmountMicros()));
                    stampParameters.put("currency", productInterface.getPriceCurrencyCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                transaction.setProduct(productInterface);
                transaction.setStampParameters(stampParameters);

                // Set before moving on so that the transaction reflects the finished check when
                // OrderIssueState starts.
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            }
        });
    }
}

/*
 * Starts the store purchase for the transaction's product, passing the stamp payload and the
 * encrypted user id, and advances the order from the store's callback. A user cancel leads to
 * OrderCancelState and any other error to OrderFailState; both keep the error on the transaction.
 * Success saves the purchase data and sends the order to OrderPurchaseState for server
 * verification.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Buys the product in the store with the stamp's payload. A cancel in the store cancels the order.
 */
class OrderVendorPurchaseState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        VendorHolder.getInstance().getVendorInterface().purchase(order.getActivity(), transaction.getProductId(), transaction.getPayload(),
                transaction.getEncryptedUserId(), new VendorInterface.IABPurchaseCallback() {
            @Override
            public void onResult(PurchaseInterface purchase, Constants.ErrorCode errorCode) {
                if (errorCode != null) {
                    transaction.setError(errorCode);
                    // Only BillingVendorPurchaseUserCancel counts as a cancel, so only that code
                    // ends the transaction as Canceled rather than Failed.
                    order.setOrderState(errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel ? new OrderCancelState() : new OrderFailState());
                    return;
                }
                transaction.setPurchaseData(purchase.getPurchaseData());
                transaction.setState(Transaction.State.VendorPurchased);
                order.setOrderState(new OrderPurchaseState());
            }
        });
    }
}

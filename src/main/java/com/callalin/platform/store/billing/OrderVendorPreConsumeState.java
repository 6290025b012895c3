package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Consumes the purchase in the store before the server consumes the stamp; the server consume
 * then completes the payment without consuming in the store again.
 */
class OrderVendorPreConsumeState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        VendorHolder.getInstance().getVendorInterface().consume(transaction.getProductId(), transaction.getPurchaseData(), new VendorInterface.IABConsumeCallback() {
            @Override
            public void onResult(Constants.ErrorCode errorCode) {
                if (errorCode != null) {
                    transaction.setError(errorCode);
                    order.setOrderState(new OrderFailState());
                    return;
                }
                transaction.setState(Transaction.State.VendorPreConsumed);
                order.setOrderState(new OrderConsumeState() {
                    @Override
                    protected OrderState getNextOrderState() {
                        return new OrderCompletePaymentState();
                    }
                });
            }
        });
    }
}

package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Consumes the purchase in the store after the server consumed the stamp. On failure the stamp
 * stays consumed on the server, so restore can bring it back.
 *
 * {@link OrderVendorPreConsumeState} changes the two hooks, as OrderConsumeState's children do.
 */
class OrderVendorPostConsumeState extends OrderState {
    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorPostConsumed;
    }
    protected OrderState getNextOrderState() {
        return new OrderCompletePaymentState();
    }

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
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            }
        });
    }
}

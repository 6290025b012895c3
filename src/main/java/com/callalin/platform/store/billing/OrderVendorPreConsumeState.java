package com.callalin.platform.store.billing;

/**
 * Consumes the purchase in the store before the server consumes the stamp; the server consume
 * then completes the payment without consuming in the store again.
 */
class OrderVendorPreConsumeState extends OrderVendorPostConsumeState {
    @Override
    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorPreConsumed;
    }

    @Override
    protected OrderState getNextOrderState() {
        return new OrderConsumeState() {
            @Override
            protected OrderState getNextOrderState() {
                return new OrderCompletePaymentState();
            }
        };
    }
}

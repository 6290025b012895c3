package com.callalin.platform.store.billing;

/**
 * The payment is done: the game delivers the item and then calls {@link Billing#finish}, which
 * expects the Verified state.
 */
class OrderCompletePaymentState extends OrderState {
    @Override
    void process(Order order) {
        order.getTransaction().setState(Transaction.State.PaymentCompleted);
        order.getTransaction().setState(Transaction.State.Verified);
    }
}

package com.callalin.platform.store.billing;

/**
 * The end of an order that did not complete the payment (failed, cancelled or finished).
 */
class OrderCompleteState extends OrderState {
    private static final String TAG = OrderCompleteState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Order completed. " + order.getTransaction().getState());
    }
}

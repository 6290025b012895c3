/*
 * Marks the transaction Canceled and hands the order to OrderCompleteState, which logs the final
 * state.
 */
package com.callalin.platform.store.billing;

class OrderCancelState extends OrderState {
    @Override
    void process(Order order) {
        order.getTransaction().setState(Transaction.State.Canceled);
        order.setOrderState(new OrderCompleteState());
    }
}

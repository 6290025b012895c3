/*
 * Marks the transaction Failed, filling in UnknownError only when no earlier step recorded an
 * error, then hands the order to OrderCompleteState.
 */
package com.callalin.platform.store.billing;

class OrderFailState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        if (transaction.getError() == null) {
            transaction.setError(Constants.ErrorCode.UnknownError);
        }
        transaction.setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}

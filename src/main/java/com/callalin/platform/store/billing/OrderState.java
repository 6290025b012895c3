package com.callalin.platform.store.billing;

/**
 * One step of an {@link Order}. A step sets the transaction's state and moves the order on with
 * {@link Order#setOrderState(OrderState)}, unless it is a completed state.
 */
abstract class OrderState {
    abstract void process(Order order);
}

package com.callalin.platform.store.billing;

/**
 * @class class OrderRefreshTokenState extends OrderConsumeState
 * @brief OrderConsumeState의 Child state class
 * 토큰 소비 요청 Consume 을 토큰 갱신을 위한 Restore 요청으로 변경함.
 *
 * @see OrderConsumeState
 * @see OrderState
 *
 * {@link OrderConsumeState} 동작을 변경함.
 *
 */
class OrderRefreshTokenState extends OrderConsumeState {
    private static final String TAG = OrderRefreshTokenState.class.getName();

    /**
     * A restore keeps the Consumed completion state. It then moves to OrderCompletePaymentState,
     * which Order treats as completed.
     */
    @Override
    protected OrderState getNextOrderState() {
        return new OrderCompletePaymentState();
    }
    @Override
    protected String getConsumeType() { return CONSUME_TYPE_RESTORE; }
}

package com.callalin.platform.store.billing;

/**
 * @class class OrderPromotionIssueState extends OrderIssueState
 * @brief NXToyServer로부터 프로모션 구매 stampId를 발급 요청하는데 사용
 * stampID 발급 완료 후, OrderPurchaseState로 진행함
 * stampID를 발급 실패한 경우, OrderFailState로 변경함
 *
 * @see OrderIssueState
 * @see OrderState
 *
 * {@link OrderIssueState} 에서 동작을 호출함.
 *
 */
class OrderPromotionIssueState extends OrderIssueState {
    /**
     * A promotion skips OrderVendorPurchaseState and goes straight to OrderPurchaseState. The
     * completion state is still Issued.
     */
    @Override
    protected OrderState getNextOrderState() {
        return new OrderPurchaseState(); // OrderPurchaseState
    }
    @Override
    protected String getIssueType() {
        return ISSUE_TYPE_PROMOTION;
    }
}

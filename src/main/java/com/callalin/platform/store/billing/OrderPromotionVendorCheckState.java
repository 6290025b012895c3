/*
 * Runs the ordinary vendor check, but continues with OrderPromotionIssueState instead.
 */
package com.callalin.platform.store.billing;

class OrderPromotionVendorCheckState extends OrderVendorCheckState {
    @Override
    protected OrderState getNextOrderState() {
        return new OrderPromotionIssueState();
    }
}

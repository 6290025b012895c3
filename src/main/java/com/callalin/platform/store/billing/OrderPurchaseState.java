/*
 * Sends the stamp id, the store's purchase data, the user id and the product id as the server's
 * verify request, then moves the order on from the asynchronous reply. A verified receipt marks
 * the transaction Purchased and leads to OrderConsumeState. A failure stores the server's error,
 * mapped to a store code with its text and detail, and leads to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyVerifyRequest;
import com.callalin.platform.store.internal.Utility;

/**
 * Has the store server verify the store's receipt for the stamp.
 */
class OrderPurchaseState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        // OrderVendorPurchaseState sets the purchase data right before it moves the order here.
        NXToyRequestPostman.getInstance().postRequest(new NXToyVerifyRequest(transaction.getStampId(), transaction.getPurchaseData(),
                transaction.getUserId(), transaction.getProductId()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderConsumeState());
            }
        });
    }
}

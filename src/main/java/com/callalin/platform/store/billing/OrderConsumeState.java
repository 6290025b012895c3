package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyConsumeRequest;
import com.callalin.platform.store.billing.result.NXToyConsumeResult;
import com.callalin.platform.store.internal.Utility;

import java.util.List;

/**
 * @class class OrderConsumeState extends OrderState
 * @brief 소비처리에 사용
 *
 * @see OrderState
 * @see OrderRefreshTokenState
 * @see OrderVendorPostConsumeState
 *
 * 자식 클래스인 {@link OrderRefreshTokenState}에서 동작을 변경함.
 *
 */
class OrderConsumeState extends OrderState {
    private static final String TAG = OrderConsumeState.class.getName();
    public static final String CONSUME_TYPE_NORMAL   = "normal";
    public static final String CONSUME_TYPE_RESTORE  = "restore";

    /**
     * Subclasses override these three hooks. By default a consume ends in Consumed, continues to
     * OrderVendorPostConsumeState and sends type "normal".
     */
    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }
    protected OrderState getNextOrderState() {
        return new OrderVendorPostConsumeState();
    }
    protected String getConsumeType() {
        return CONSUME_TYPE_NORMAL;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");
        String stampId = transaction.getStampId();
        String consumeType = getConsumeType();

        // stampId, consumeType이 유효하지 않은 값인 경우 오류 처리
        if(Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(consumeType)) {
            transaction.setError(Constants.ErrorCode.ParameterInvalidError);
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "  consumeType:" + consumeType);
            order.setOrderState(new OrderFailState());
            return;
        }

        // Consume 요청 (소비처리를 toy 서버에 요청)
        NXToyConsumeRequest request = new NXToyConsumeRequest(stampId, consumeType);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // 요청 수행 결과 성공인 경우 (toy 서버로 부터 Consume성공에 대한 응답 수신)
                    NXToyConsumeResult consumeResult = (NXToyConsumeResult)result;
                    String stampToken = consumeResult.stamp_token;
                    List<String> productIdList = consumeResult.product_id;
                    // Only the first entry of product_id is kept. A null list gives a null
                    // productId, which fails the check below.
                    String productId = (productIdList != null) ? productIdList.get(0) : null;
                    if(Utility.isNullOrEmpty(stampToken) || Utility.isNullOrEmpty(productId)) {
                        Logger.e(TAG, "token or productId shouldn't be null " + " token:" + stampToken + ", productId:" + productId);
                        transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                        order.setOrderState(new OrderFailState());
                        return;
                    }

                    // Token and productId are stored before the state changes, so the next state
                    // can read them.
                    transaction.setStampToken(stampToken);
                    transaction.setProductId(productId);
                    transaction.setState(getCompletionState());
                    order.setOrderState(getNextOrderState());
                } else {
                    // 요청 수행 결과 실패인 경우, 오류 처리
                    // The toy server error code is mapped to a store error code, and its text and
                    // detail are kept.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                }
            }
        });
    }
}

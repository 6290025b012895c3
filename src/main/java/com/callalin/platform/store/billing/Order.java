package com.callalin.platform.store.billing;

import android.app.Activity;

/**
 * @class class Order
 * @brief 앱 스토어 결제 흐름
 *
 * 아이템 구매를위한 결제를 진행하기 위해 사용
 * {@link OrderState} 여러개의 클래스가 1개의 순차적이고 연속적인 오더를 생성하여 결제 과정을 수행함
 *
 * @note
 *  default OrderStates
 *  - OrderVendorCheckState, OrderIssueState
 *  - OrderPromotionVendorCheckState,OrderPromotionIssueState
 *  - OrderPurchaseState, OrderVendorPurchaseState
 *  - OrderCompletePaymentState, OrderConsumeState, OrderVendorPostConsumeState, OrderRefreshTokenState
 */
class Order {
    private static final String TAG = Order.class.getName();

    /**
     * Shared by every Order in the process. Each new Order takes the next value, so the first is
     * 1111 and the second is 1112. It is used only as the "[Billing#n]" tag in logs.
     */
    private static Integer g_serialNumberCounter = 1111;    //Global serial number counter
    private Activity activity;
    private OrderState orderState;
    private ProcessCallback processCallback;
    private Transaction transaction;
    private Integer loggerSerialNumber;

    Order(Transaction tx) {
        transaction = tx;
        loggerSerialNumber = generateSerialNumber();
    }


    private Integer generateSerialNumber()
    {
        return g_serialNumberCounter++;
    }

    Activity getActivity() {
        return activity;
    }

    /**
     *
     * @return Transaction
     * @brief Transaction 객체 반환
     */
    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber()
    {
        return loggerSerialNumber;
    }

    /**
     * @param state
     * @return boolean
     * @brief 주어진 state가 결제 흐름을 완료하는 state인지 여부 반환
     */
    boolean isCompletedOrderState(OrderState state) {
        boolean isCompleted = false;

        if (state == null)
            return isCompleted;

        if (state instanceof OrderPromotionVendorCheckState) {
            isCompleted = false;
        } else if (state instanceof OrderVendorCheckState) {
            isCompleted = false;
        } else if (state instanceof OrderPromotionIssueState) {
            isCompleted = false;
        } else if (state instanceof OrderIssueState) {
            isCompleted = false;
        } else if (state instanceof OrderVendorPurchaseState) {
            isCompleted = false;
        } else if (state instanceof OrderPurchaseState) {
            isCompleted = false;
        } else if (state instanceof OrderVendorPreConsumeState) {
            isCompleted = false;
        } else if (state instanceof OrderRefreshTokenState) {
            isCompleted = false;
        } else if (state instanceof OrderConsumeState) {
            isCompleted = false;
        } else if (state instanceof OrderVendorPostConsumeState) {
            isCompleted = false;
        } else if (state instanceof OrderCompletePaymentState) {
            isCompleted = true;
        } else if (state instanceof OrderCancelState) {
            isCompleted = false;
        } else if (state instanceof OrderFailState) {
            isCompleted = false;
        } else if (state instanceof OrderCompleteState) {
            isCompleted = true;
        } else if (state instanceof OrderFinishState) {
            isCompleted = false;
        }

        return isCompleted;
    }

    /**
     *
     * @param tCallback
     * @brief ProcessCallback 객체를 등록하고 Transaction의 state에 맞는 OrderState부터 결제 과정을 시작함
     *      해당 객체는 완료 state에 도달하면 onCompleted 콜백을 받음
     */
    void process(ProcessCallback tCallback) {
        Logger.d(TAG, "==================================");
        processCallback = tCallback;

        // Transaction의 state를 통해서 어떤 동작을 해야하는지 설정한다.
        switch (transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            case Consumed:
                setOrderState(new OrderRefreshTokenState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;
            default:
                Logger.e(TAG, "In process, transaction state not matched. state:" + transaction.getState());
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
        }
    }

    /**
     * @brief 현재 OrderState를 처리함
     * 처리 전에 등록된 ProcessingListener들에게 알리고,
     * {@link OrderState#process(Order)}를 호출함.
     * @see OrderState
     *
     */
    void processOrderState() {
        // Listeners are notified before the null check, so they hear of the transaction even when
        // no state is set.
        Processor.willProcess(transaction);

        if (orderState != null) {
            Logger.d(TAG, "--------------------------------");
            Logger.d(TAG,  "[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            Logger.d(TAG, "[" + transaction + "]");
            orderState.process(this);
        }
    }

    void setActivity(Activity a) {
        activity = a;
    }

    /**
     *
     * @param os
     * @brief 인자로 들어온 OrderState 객체를 실행함
     */
    void setOrderState(OrderState os) {
        orderState = os;

        // orderState 종료 여부
        boolean isCompleted = isCompletedOrderState(orderState);

        // orderState 수행 -> Break 조건을 검사 -> Completed or NestedAction
        BreakPoint.checkContinue(orderState.getClass().getSimpleName(), isCompleted, new BreakPoint.ActionCallback() {
            @Override
            public void onContinued(Error error) {
                // An error handed back here replaces the state with OrderCompleteState. That is a
                // completed state, so the callback below fires.
                if (error != null) {
                    transaction.setError(error);
                    orderState = new OrderCompleteState();
                }

                // Process Current OrderState
                processOrderState();

                // 판정 : 1. 동작 수행 결과에 따라 상태 변화 여부 확인 2. 에러 발생에 의한 완료여부 확인
                if (isCompletedOrderState(orderState) && processCallback != null) {

                    // Completed, Call Callback to client
                    processCallback.onCompleted(transaction);
                    // Clearing the callback makes onCompleted fire at most once. This holds even
                    // when nested setOrderState calls also reach a completed state.
                    processCallback = null;
                }
            }
        });
    }

    /**
     * @class  interface ProcessCallback
     * @brief  결제 흐름이 완료 state에 도달했을 때 Transaction을 전달받는 콜백
     */
    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }
}

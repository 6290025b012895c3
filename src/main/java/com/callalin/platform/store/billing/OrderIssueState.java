/*
 * Asks the toy server to issue a stamp id for the transaction's product. On success it records the
 * stamp id, a store-specific payload and the encrypted user id on the transaction and hands the
 * order to the next state. The three protected getters are the hooks a subclass overrides:
 * OrderPromotionIssueState keeps this request, sends the promotion issue type and continues to
 * OrderPurchaseState. Every failure path sets an error on the transaction and moves the order to
 * OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

/**
 * @class class OrderIssueState extends OrderState
 * @brief NXToyServer로부터 구매 stampId를 발급 요청하는데 사용
 * stampID 발급 완료 후, Issued state로 변경함
 * stampID를 발급 실패한 경우, OrderFailState로 변경함
 *
 * @see OrderPromotionIssueState
 * @see OrderState
 *
 * {@link OrderPromotionIssueState} 에서 동작을 변경함.
 *
 */
class OrderIssueState extends OrderState {
    private static final String TAG = OrderIssueState.class.getName();
    public static final String ISSUE_TYPE_NORMAL     = "normal";
    public static final String ISSUE_TYPE_PROMOTION  = "promotion";

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }
    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }
    protected String getIssueType() {
        return ISSUE_TYPE_NORMAL;
    }

    /**
     * Turns the server payload into the One Store form. It Base64-decodes the payload, reads
     * stamp_id and user_id from the JSON and joins them with a comma, so stamp_id "S1" and user_id
     * "U9" give "S1,U9". A null payload, bad Base64, bad JSON or a missing key all yield null,
     * which the caller then rejects as an invalid server response.
     */
    private String getReprocessedPayloadForOneStore(String payload) {
        String payloadResult = null;

        try {
            if (payload != null) {
                String payloadDecode = Utility.base64DecodeStr(payload);
                JSONObject jsonPayload = new JSONObject(payloadDecode);
                StringBuilder payloadBuilder = new StringBuilder();
                String stamp_id = jsonPayload.getString("stamp_id");
                payloadBuilder.append(stamp_id).append(",");
                String user_id = jsonPayload.getString("user_id");
                payloadBuilder.append(user_id);

                payloadResult = payloadBuilder.toString();

            }
        } catch (Exception e) {
            Logger.e(TAG, "In getReprocessedPayloadForOneStore, exception:" + e.toString());
        }

        return payloadResult;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // NXToy Store가 정상적으로 init되지 않은 경우, 아이템 결제 실패 처리
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        // The stamp parameters carry the price and currency that OrderVendorCheckState added when
        // the order came through it, and getIssueType tells a normal issue from a promotion one.
        NXToyIssueRequest request = new NXToyIssueRequest(transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),transaction.getServicePayload(), transaction.getStampParameters(), getIssueType());

        // stampId 발급 요청
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyIssueResult issueResult = (NXToyIssueResult)result;
                    String stampId = issueResult.stamp_id;

                    // payload 생성 작업
                    String payload = null;
                    // Billing에 응답을 보내야 하는 결제에서 payload로 사용하는 값 생성
                    // 결제 성공 후 사용자에게 넘어오는 정보와의 비교를 위한 값 생성 작업
                    String storeType = VendorHolder.getInstance().getVendorInterface().getStoreType();
                    String enc_user_id = issueResult.enc_user_id;
                    ToyLog.d("storeType:" + storeType);
                    if (NexonStore.MARKET_TYPE_GOOGLE_STORE.equals(storeType)) {
                        payload = issueResult.payload;
                    } else if (NexonStore.MARKET_TYPE_ONE_STORE.equals(storeType)) {
                        payload = getReprocessedPayloadForOneStore(issueResult.payload);
                    }

                    // 위 선언한 파라미터들이 유효하지 않은 경우, 아이템 발급 실패 처리
                    if(Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(payload)) {
                        Logger.e(TAG, "stampId or developerPayload shouldn't be null " + " stampId:" + stampId + ", developerPayload:" + payload);
                        transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                        order.setOrderState(new OrderFailState());
                        return;
                    }

                    // 서버 페이로드와 발급 리퀘스트 시 사용된 페이로드의 값을 비교하기 위한 로그
                    ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " ,  issueResult.payload:" + payload);

                    transaction.setPayload(payload);

                    transaction.setStampId(stampId);
                    // The state is set before setOrderState so that the next state, which may run
                    // from inside that call, sees Issued (or the subclass's completion state).
                    transaction.setState(getCompletionState());

                    transaction.setEncryptedUserId(enc_user_id);

                    order.setOrderState(getNextOrderState());
                }
                else {
                    // Any result code other than SUCCESS ends the order here, with the server's
                    // error text and detail attached to the mapped store error.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    // 아이템 구매 오류 처리
                    order.setOrderState(new OrderFailState());
                }
            }
        });
    }
}

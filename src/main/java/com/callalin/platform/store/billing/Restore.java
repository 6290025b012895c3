/*
 * Restores unfinished purchases in two phases on the main thread. The first phase asks the store
 * vendor for its current inventory and turns each purchase into a Transaction. The second phase
 * asks the server for restore stamps and turns each stamp with consumed status into a Consumed
 * transaction. Each phase hands its list to resolve, which runs the transactions one at a time
 * through Order and starts the next only when the previous one reports completion. The delivery
 * phase starts only after the payment phase has resolved, and the caller's RestoreCallback
 * receives only the delivery-phase transactions.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class Restore {
    private final static String TAG = Restore.class.getName();
    private final static int EMPTY_INT = -18937;
    /**
     * Server tx_status that marks a stamp for restoring; it equals the value of
     * Transaction.State.Consumed, which is 30.
     */
    private final static int TX_CONSUMED_STATUS = 30;

    /**
     * Processes the list strictly in order by recursing from inside each completion callback, so
     * with three transactions process is called three times in sequence and onResolved fires once
     * at the end. A null or empty list resolves at once, and if a completion callback never fires,
     * onResolved never fires either.
     */
    private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
        if (transactions == null || transactions.isEmpty()) {
            resolveCallback.onResolved();
            return;
        }

        // pop removes the head from the list the caller passed, so the caller's list is emptied as
        // processing goes on.
        Transaction transaction = transactions.pop();

        Order order = new Order(transaction);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                Logger.d(TAG, "*** Restored - " + transaction);
                resolve(transactions, resolveCallback);
            }
        });
    }

    /**
     * Returns at once; all restore work is posted to the main looper and the result arrives later
     * through the callback.
     */
    static void restore(final String userId, final RestoreCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");

                restorePayment(userId, new RestorePaymentCallback() {
                    @Override
                    public void onRestored() {
                        // The server-side delivery restore is chained here so that it runs only
                        // after every vendor purchase has been processed.
                        restoreDelivery(userId, callback);
                    }
                });
            }
        });
    }

    private static void restoreDelivery(String userId, final RestoreCallback callback) {
        // Without a user id, no server request is made and the caller receives an empty list.
        if (Utility.isNullOrEmpty(userId)) {
            callback.onRestored(new LinkedList<Transaction>());
            Logger.d(TAG, "Parameter is invalid. userId:" + userId);
            return;
        }

        //restore 처리를 위한 request를 생성한다.
        final NXToyRestoreRequest restoreRequest = new NXToyRestoreRequest(userId);
        //request를 NXToyRequestPostman에게 전달한다.
        NXToyRequestPostman.getInstance().postRequest(restoreRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                //NXToyRequestPostman가 request 전송 후 서버로부터 응답을 받는다.
                // 에러가 난 상황. request 자체의 에러임.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }

                //정상적인 응답을 받음. restore_stamps에 복원이 가능한 아이템들이 올 것임.
                LinkedList<Transaction> transactions = new LinkedList<>();

                // On success the result is cast to the restore result type to read its stamps.
                List<NXToyRestoreResult.RestoreStamp> restoreStamps = ((NXToyRestoreResult) result).restore_stamps;
                // A null stamp list makes the loop run zero times, which leads to the empty-list
                // branch below.
                for (int i = 0; restoreStamps != null && i < restoreStamps.size(); i++) {
                    NXToyRestoreResult.RestoreStamp restoreItem = restoreStamps.get(i);
                    Transaction transaction = null;
                    switch (restoreItem.tx_status) {
                        case TX_CONSUMED_STATUS:// 게임에서 소비해야 할 아이템
                            Logger.d(TAG, "restoreItem:" + restoreItem);

                            // stampId가 없으면 지급할 수 없으므로 복구 대상에서 제외한다.
                            String stampId = restoreItem.stamp_id;
                            // Breaking here leaves transaction null, so this stamp is skipped by
                            // the check after the switch.
                            if (Utility.isNullOrEmpty(stampId)) {
                                Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
                                break;
                            }

                            List<String> productIds = restoreItem.product_ids;
                            String productId = null;
                            // Only the first product id is kept; for ids ["a","b"] the transaction
                            // gets "a", and for an empty or null list it gets null.
                            if (productIds != null && productIds.size() > 0) {
                                productId = productIds.get(0);
                            }

                            String servicePayloadStr = restoreItem.service_payload;
                            JSONObject decodedServicePayload = null;
                            if (Utility.isNotEmpty(servicePayloadStr)) {
                                // The payload is base64-decoded and then parsed as JSON; when it
                                // is absent the value stays null, and the Transaction setter turns
                                // null into an empty JSONObject.
                                decodedServicePayload = Utility.toJSONObject(Utility.base64DecodeStr(servicePayloadStr));
                            }
                            String stampParamStr = restoreItem.stamp_payload;
                            JSONObject decodedStampParams = null;

                            if (Utility.isNotEmpty(stampParamStr)) {
                                decodedStampParams = Utility.toJSONObject(Utility.base64DecodeStr(stampParamStr));
                            }

                            transaction = new Transaction(Transaction.State.Consumed)
                                    .setProductId(productId)
                                    .setStampId(stampId)
                                    .setServicePayload(decodedServicePayload)
                                    .setStampParameters(decodedStampParams);

                            Logger.d(TAG, "restore Transaction info:" + transaction);
                            break;
                        default:
                            // 그 외의 상태는 복구하지 않는다.
                            break;
                    }

                    if (transaction != null) {
                        transactions.add(transaction);
                    }
                }

                // No restorable stamps: the caller receives a fresh empty list.
                if (transactions == null || transactions.size() == 0) {
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }
                // resolve pops from the list it receives, so it gets a clone and the original list
                // stays whole for the callback; the clone is shallow, so both lists hold the same
                // Transaction objects.
                resolve((LinkedList<Transaction>) transactions.clone(), new ResolveCallback() {
                    @Override public void onResolved() {
                        Logger.d(TAG, "==================================================");
                        callback.onRestored(transactions);
                    }
                });
            }
        });
    }

    /**
     * Uses the vendor chosen by VendorHolder.initialize, so that must have created a vendor before
     * a restore runs.
     */
    private static void restorePayment(final String userId, final RestorePaymentCallback callback) {
        VendorInterface iab = VendorHolder.getInstance().getVendorInterface();
        iab.queryInventory(new VendorInterface.IABQueryInventoryCallback() {
            @Override public void onResult(List<PurchaseInterface> purchases) {
                Logger.d(TAG, "In restorePayment, Restore purchases size:" + purchases.size());

                // An empty inventory finishes this phase at once, without calling resolve.
                if (purchases.size() == 0) {
                    callback.onRestored();
                    return;
                }

                LinkedList<Transaction> transactions = new LinkedList<>();
                for (int i = 0; i < purchases.size(); i++) {
                    PurchaseInterface iabPurchase = purchases.get(i);

                    Transaction transaction;
                    String purchaseDeveloperPayload = iabPurchase.getDeveloperPayload();

                    // getStampId from developer payload
                    String stampId = VendorHolder.getInstance().getVendorInterface().getStampIdFromDeveloperPayload(purchaseDeveloperPayload);
                    ToyLog.d("In restorePayment, parsed stampId:" + stampId);

                    // A purchase whose developer payload yields no stamp id becomes
                    // PromotionInitialized; one with a stamp id becomes VendorPurchased. Both
                    // carry the user id and the vendor's purchase data.
                    if (Utility.isNullOrEmpty(stampId)) {
                        // stampId 없는 경우, promotion type purchase
                        Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
                        transaction = new Transaction(Transaction.State.PromotionInitialized)
                                .setProductId(iabPurchase.getProductId())
                                .setUserId(userId)
                                .setPurchaseData(iabPurchase.getPurchaseData());
                    } else {
                        transaction = new Transaction(Transaction.State.VendorPurchased)
                                .setProductId(iabPurchase.getProductId())
                                .setStampId(stampId)
                                .setUserId(userId)
                                .setPurchaseData(iabPurchase.getPurchaseData());

                    }

                    transactions.add(transaction);
                }

                // This list is not needed afterwards, so resolve may empty it directly without a
                // clone.
                resolve(transactions, new ResolveCallback() {
                    @Override public void onResolved() {
                        callback.onRestored();
                    }
                });
            }
        });
    }

    private interface ResolveCallback {
        void onResolved();
    }

    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    private interface RestorePaymentCallback {
        void onRestored();
    }
}

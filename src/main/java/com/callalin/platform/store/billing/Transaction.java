/*
 * Holds the data of one purchase as it moves through numbered states. Package-private setters each
 * return the same object, so callers build and update a transaction by chaining. Every call to
 * setState records the state's number in a history list, and toString prints that list.
 * Constructor and setters replace a null meta, service payload or stamp parameters with an empty
 * JSONObject, so these three getters never return null.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {
    /**
     * Each stage carries the numeric code returned by getValue; this code, not the ordinal, is
     * what the transition history stores.
     */
    public enum State {
        Initialized(0),
        PromotionInitialized(2),
        RecoverInitailzed(3),
        VendorChecked(5),
        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Canceled(93),
        Failed(99);

        private final int value;

        private State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String encryptedUserId;
    private Error error;
    private JSONObject meta;
    private String payload;
    private ProductInterface product;
    private String productId;
    private String purchaseData;
    private JSONObject servicePayload;
    private String stampId;
    private JSONObject stampParameters;
    private String stampToken;
    private State state = State.Initialized;
    private String userId;
    /**
     * Created on the first setState call, which the constructor makes, so it is in place for every
     * Transaction.
     */
    private ArrayList<Integer> stateTransitions;

    /**
     * The state is assigned directly first and then again through setState, and only setState
     * records history; new Transaction(State.Consumed) starts with history [30].
     */
    Transaction(State state) {
        this.state = state;

        // Passing null makes each setter store an empty JSONObject, so these fields start
        // non-null.
        setMeta(null);
        setServicePayload(null);
        setStampParameters(null);

        setState(state);
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public Error getError() {
        return error;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getPayload() {
        return payload;
    }

    public ProductInterface getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    /**
     * servicePayload is non-null from construction onward, so this returns at least "{}".
     */
    public String getServicePayloadString() {
        return servicePayload.toString();
    }

    public String getStampId() {
        return stampId;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public String getStampToken() {
        return stampToken;
    }

    public State getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    Transaction setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
        return this;
    }

    /**
     * Builds a new Error from the code, replacing any error already set.
     */
    Transaction setError(Constants.ErrorCode errorCode) {
        error = Error.createError(errorCode);
        return this;
    }

    Transaction setError(Error error) {
        this.error = error;
        return this;
    }

    Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        if (this.meta == null) {
            this.meta = new JSONObject();
        }
        return this;
    }

    Transaction setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    Transaction setProduct(ProductInterface product) {
        this.product = product;
        return this;
    }

    Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (this.servicePayload == null) {
            this.servicePayload = new JSONObject();
        }
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (this.stampParameters == null) {
            this.stampParameters = new JSONObject();
        }
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    /**
     * Appends without removing duplicates; a transaction built as VendorPurchased and then set to
     * Purchased has history [15, 20].
     */
    Transaction setState(State state) {
        this.state = state;
        if (stateTransitions == null) {
            stateTransitions = new ArrayList<Integer>();
        }
        stateTransitions.add(state.getValue());
        return this;
    }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        // Product, encrypted user id and purchase data are not included in this description.
        String description = "{state:" + state;

        description += ", productId:" + productId;
        description += ", stampId:" + stampId;
        description += ", stampToken:" + stampToken;
        description += ", meta:" + meta;
        description += ", servicePayload:" + servicePayload;
        description += ", userId:" + userId;
        description += ", payload:" + payload;
        description += ", stampParameters:" + stampParameters;
        description += ", error:" + error;
        description += ", stateTransitionInfo:" + stateTransitions;

        description += "}";

        return description;
    }
}

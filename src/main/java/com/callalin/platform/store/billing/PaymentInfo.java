package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * @class public class PaymentInfo
 * @brief 앱 스토어 결제를 위한 결제정보
 *
 * 아이템 구매를위한 PaymentInfo 객체
 * 해당 클래스를 통해 결제에 필요한 최소한의 정보를 설정함
 */
public class PaymentInfo {

    private String productId;
    private String userId;
    private JSONObject meta;
    private String itemId;
    private JSONObject servicePayload;
    private String characterId;
    private boolean isServerless;

    /**
     * @brief 결제를 위한 Payment Info 객체를 생성한다.
     *
     * @param productId        NXStore에 등록된 productId를 등록해야 한다.
     */
    public PaymentInfo(String productId) {
        this.productId = productId;
    }

    public String getCharacterId() {
        return characterId;
    }
    public String getItemId() {
        return itemId;
    }
    public JSONObject getMeta() {
        return meta;
    }
    public String getProductId() {
        return productId;
    }
    public JSONObject getServicePayload() {
        return servicePayload;
    }
    public String getUserId() {
        return userId;
    }
    public boolean isServerless() {
        return isServerless;
    }
    /**
     *
     * @param characterId 사용자 characterId
     * @brief characterId를 설정한다.
     */
    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }
    public PaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }

    /**
     *
     * @param itemId 사용자 itemId
     * @brief itemId를 설정한다.
     */
    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    /**
     *
     * @param meta meta JSONObject
     */
    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    /**
     *
     * @param productId product_id
     */
    public PaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     *
     * @param servicePayload servicePayload JSONObject
     * @brief servicePayload를 설정한다.
     */
    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    /**
     *
     * @param userId 사용자 유저 아이디
     * @brief 사용자 아이디를 설정한다.
     */
    public PaymentInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        return "productId:" + productId + ", userId:" + userId + ", meta:" + meta + ", servicePayload:" + servicePayload
            + ", itemId:" + itemId + ", characterId:" + characterId + ", isServerless:" + isServerless;
    }
}

/*
 * Payment fields sent by the game engine as JSON, turned into the store's PaymentInfo by
 * toPaymentInfo; the two map fields become JSONObjects on the way.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.billing.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 게임 엔진이 JSON으로 넘기는 결제 정보.
 */
public class NXPPaymentInfo {
    public String productId;
    public String userId;
    public Map<String, Object> meta;
    public String itemId;
    public Map<String, Object> servicePayload;
    public String characterId;
    public boolean isServerless;

    /**
     * @param defaultUserId userId가 비었을 때 쓸 사용자(로그인한 npsn)
     */
    public PaymentInfo toPaymentInfo(String defaultUserId) {
        // A null or empty userId falls back to defaultUserId, while itemId and characterId pass
        // through unchanged, even when null.
        return new PaymentInfo(productId)
                .setUserId(userId == null || userId.isEmpty() ? defaultUserId : userId)
                .setMeta(toJson(meta))
                .setItemId(itemId)
                .setServicePayload(toJson(servicePayload))
                .setCharacterId(characterId)
                .setIsServerless(isServerless);
    }

    private static JSONObject toJson(Map<String, Object> map) {
        try {
            return map == null ? null : new JSONObject(NXJsonUtil.toJsonString(map));
        } catch (JSONException e) {
            // A map that cannot be turned into JSON gives null, the same as a missing map, so
            // setMeta or setServicePayload then receives null.
            return null;
        }
    }
}

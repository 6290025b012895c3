/*
 * handle strips the "/store" prefix from the path, reads the body as UTF-8 form fields and routes
 * them while holding this object's lock, so the stamp map and the set of used purchase tokens are
 * touched by one request at a time. A path that route does not know gets a 404 whose body is an
 * error answer. A stamp moves from issued to purchased through /verify, to consumed through
 * /consume, and to finished through /finish. A /consume with type "restore" instead takes a stamp
 * that is already consumed and gives it a fresh token. A purchase token value verifies at most one
 * stamp.
 */
package com.callalin.standin;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Transaction;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the store server, part of {@link StandInServer}. It issues a stamp for a user's
 * product, verifies the store's receipt against the stamp (a promotion's by its product and an
 * unused purchase token), consumes it to a stamp token, lists the paid stamps a user has not
 * finished, and finishes a stamp by its token. Requests are form fields; answers are flat JSON
 * with errorCode.
 */
public class StoreService implements HttpHandler {
    private static final int ISSUED = Transaction.State.Issued.getValue();
    private static final int PURCHASED = Transaction.State.Purchased.getValue();
    private static final int CONSUMED = Transaction.State.Consumed.getValue();
    private static final int FINISHED = Transaction.State.Finished.getValue();
    private static final Gson gson = new Gson();

    static class Stamp {
        String id;
        String userId;
        String productId;
        String servicePayload;
        String stampPayload;
        String type;
        String token;
        int status;
    }

    private final Map<String, Stamp> stamps = new LinkedHashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/store".length());
        Map<String, String> form = StandInServer.parseQuery(new String(StandInServer.readBody(exchange), "UTF-8"));
        Map<String, Object> answer;
        synchronized (this) {
            answer = route(path, form);
        }
        StandInServer.reply(exchange, answer == null ? 404 : 200, answer == null ? error(404, "no such path: " + path) : answer);
    }

    private Map<String, Object> route(String path, Map<String, String> form) {
        Map<String, Object> answer = ok();
        switch (path) {
            case "/issue": {
                Stamp stamp = new Stamp();
                stamp.id = "stamp-" + (stamps.size() + 1);
                stamp.userId = form.get("user_id");
                stamp.productId = form.get("product_id");
                stamp.servicePayload = form.get("service_payload");
                stamp.stampPayload = form.get("stamp_payload");
                stamp.type = form.get("type");
                stamp.status = ISSUED;
                stamps.put(stamp.id, stamp);
                Map<String, String> payload = new HashMap<>();
                payload.put("stamp_id", stamp.id);
                payload.put("user_id", stamp.userId);
                answer.put("stamp_id", stamp.id);
                answer.put("payload", gson.toJson(payload));
                answer.put("enc_user_id", UUID.nameUUIDFromBytes(String.valueOf(stamp.userId).getBytes()).toString());
                return answer;
            }
            case "/verify": {
                Stamp stamp = stamps.get(form.get("stamp_id"));
                Map<?, ?> receipt = gson.fromJson(form.get("purchase_data"), Map.class);
                if (stamp == null) {
                    return error(Constants.ErrorCode.NotFoundStampId.getValue(), "can not find stamp id");
                }
                if (stamp.status != ISSUED) {
                    return error(Constants.ErrorCode.AlreadyConsumedReceipt.getValue(), "already consumed receipt");
                }
                // A promotion was bought in the store outside the game: its receipt has no stamp in
                // its payload, so its product and an unused purchase token are what count.
                String purchaseToken = receipt == null ? null : String.valueOf(receipt.get("purchaseToken"));
                if (receipt == null || !stamp.productId.equals(receipt.get("productId")) || usedPurchaseTokens.contains(purchaseToken)
                        || (!"promotion".equals(stamp.type) && !String.valueOf(receipt.get("developerPayload")).contains("\"" + stamp.id + "\""))) {
                    return error(24703, "the receipt is not for this stamp");
                }
                usedPurchaseTokens.add(purchaseToken);
                stamp.status = PURCHASED;
                return answer;
            }
            case "/consume": {
                Stamp stamp = stamps.get(form.get("stamp_id"));
                boolean restore = "restore".equals(form.get("type"));
                if (stamp == null) {
                    return error(Constants.ErrorCode.NotFoundStampId.getValue(), "can not find stamp id");
                }
                if (stamp.status != (restore ? CONSUMED : PURCHASED)) {
                    return error(Constants.ErrorCode.InvalidTransactionFlow.getValue(), "transaction flow is invalid");
                }
                stamp.status = CONSUMED;
                stamp.token = UUID.randomUUID().toString();
                answer.put("stamp_token", stamp.token);
                answer.put("product_id", new ArrayList<>(Arrays.asList(stamp.productId)));
                return answer;
            }
            case "/restore": {
                List<Map<String, Object>> restoreStamps = new ArrayList<>();
                for (Stamp stamp : stamps.values()) {
                    if (stamp.status == CONSUMED && stamp.userId.equals(form.get("user_id"))) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("tx_status", stamp.status);
                        item.put("stamp_id", stamp.id);
                        item.put("product_ids", new ArrayList<>(Arrays.asList(stamp.productId)));
                        item.put("service_payload", stamp.servicePayload);
                        item.put("stamp_payload", stamp.stampPayload);
                        restoreStamps.add(item);
                    }
                }
                answer.put("restore_stamps", restoreStamps);
                return answer;
            }
            case "/finish":
                for (Stamp stamp : stamps.values()) {
                    if (stamp.status == CONSUMED && stamp.token.equals(form.get("stamp_token"))) {
                        stamp.status = FINISHED;
                        return answer;
                    }
                }
                return error(Constants.ErrorCode.NotFoundStampId.getValue(), "can not find stamp token");
            default:
                return null;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", 0);
        answer.put("errorText", "");
        return answer;
    }

    private static Map<String, Object> error(int code, String text) {
        Map<String, Object> answer = ok();
        answer.put("errorCode", code);
        answer.put("errorText", text);
        return answer;
    }
}

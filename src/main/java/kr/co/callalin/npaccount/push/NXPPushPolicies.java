package kr.co.callalin.npaccount.push;

import java.util.HashMap;
import java.util.Map;

/**
 * 푸시 종류(예: "night", "event")마다 받을지 여부.
 */
public class NXPPushPolicies {
    public Map<String, Boolean> policies = new HashMap<>();
}

package com.callalin.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push server, part of {@link StandInServer}. Per user (the request's npsn
 * header) it keeps the registered device tokens, the push, night-push and SMS agreements, the push
 * policies and the pushes the device said it received.
 */
public class PushService implements HttpHandler {
    private static final Gson gson = new Gson();

    static class User {
        final Set<String> tokens = new HashSet<>();
        final Map<String, Boolean> agreements = new HashMap<>();
        Map<String, Object> policies = new HashMap<>();
        int received;
    }

    private final Map<String, User> users = new HashMap<>();

    public synchronized Set<String> getTokens(long npsn) {
        return new HashSet<>(user(String.valueOf(npsn)).tokens);
    }

    private User user(String npsn) {
        if (!users.containsKey(npsn)) {
            users.put(npsn, new User());
        }
        return users.get(npsn);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/push".length());
        Map<String, Object> body = gson.fromJson(new String(StandInServer.readBody(exchange), "UTF-8"), new TypeToken<Map<String, Object>>() {}.getType());
        Map<String, Object> answer;
        synchronized (this) {
            answer = route(path, body, user(exchange.getRequestHeaders().getFirst("npsn")));
        }
        StandInServer.reply(exchange, answer == null ? 404 : 200, answer == null ? StandInServer.answer(404, "no such path: " + path, null) : answer);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> route(String path, Map<String, Object> body, User user) {
        Map<String, Object> result = new HashMap<>();
        result.put("createdAt", String.valueOf(System.currentTimeMillis()));
        switch (path) {
            case "/token/register":
                user.tokens.add((String) body.get("token"));
                result.put("status", "registered");
                return StandInServer.answer(0, "", result);
            case "/token/unregister":
                user.tokens.remove(body.get("token"));
                result.put("status", "unregistered");
                return StandInServer.answer(0, "", result);
            case "/agreement":
                boolean agree = Boolean.TRUE.equals(body.get("agree"));
                user.agreements.put((String) body.get("type"), agree);
                result.put("status", body.get("type") + (agree ? " on" : " off"));
                return StandInServer.answer(0, "", result);
            case "/status":
                Boolean on = user.agreements.get(body.get("type"));
                result.put("pushStatus", on == null ? -1 : on ? 1 : 0);
                result.put("status", String.valueOf(body.get("type")));
                return StandInServer.answer(0, "", result);
            case "/policy/set":
                user.policies = (Map<String, Object>) body.get("policies");
                // fall through: answer with the stored policies
            case "/policy":
                Map<String, Object> policies = new HashMap<>();
                policies.put("policies", user.policies);
                result.put("policies", policies);
                return StandInServer.answer(0, "", result);
            case "/received":
                result.put("received", ++user.received);
                return StandInServer.answer(0, "", result);
            default:
                return null;
        }
    }
}

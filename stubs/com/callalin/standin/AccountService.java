package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;

/**
 * Stand-in for the account server ("Bolt"), part of {@link StandInServer}: accounts by login
 * type and id (guests by the device's uuid), sessions with npsn, npToken and umKey, a withdrawal
 * state that recovery cancels, a state for an account already bound to another npsn, and the
 * service settings enterToy reads. A request's session is its npsn header and the npToken in its
 * npparams header. Every answer is {errorCode, errorText, result}.
 */
public class AccountService implements HttpHandler {
    private static final Gson gson = new Gson();
    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private static final int NXCOM = NXToyLoginType.LoginTypeNXCom.getValue();

    static class Account {
        long npsn;
        String id;
        String password;
        int loginType;
        boolean withdrawing;
        long nexonSN;
        final Map<String, String> snsLinks = new HashMap<>();
        final Set<Integer> agreedTerms = new HashSet<>();
        int consignment = -1;
        String secondPassword;
        int wrongSecondPasswords;
        String migrationCode;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Account> accountByNpsn = new HashMap<>();
    private final Map<Long, String> tokenByNpsn = new HashMap<>();
    private final Map<String, String> countryByAddress = new HashMap<>();
    private final Map<String, Object> serviceSettings = new HashMap<>();
    private final Map<String, String> nexonSNByMember = new HashMap<>();
    private final Map<String, String> tpaProviderByToken = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> bannerLists = new HashMap<>();
    private Map<String, Object> gameInfo = new HashMap<>();
    /** The service's terms: {termID, title, isOptional (-1 required)}. */
    private final Object[][] terms = {{1, "Terms of Service", -1}, {2, "Privacy Policy", -1}, {3, "Event notices", 1}};
    private long nextNpsn = 100001;
    private long nextNexonSN = 7000001;

    AccountService() {
        serviceSettings.put("serviceTitle", "Security");
        serviceSettings.put("customerService", "cs@callalin.test");
        serviceSettings.put("endingBanner", "Y");
        serviceSettings.put("offerwall", "N");
        serviceSettings.put("useMemberships", new ArrayList<>(Arrays.asList(GUEST, NXCOM)));
        serviceSettings.put("termsApiVer", 2);
        serviceSettings.put("policyApiVer", 1);
        serviceSettings.put("isTermsOfAgree", false);
        serviceSettings.put("loginUIType", "default");
        serviceSettings.put("useTPA", true);
        serviceSettings.put("basePlate", "");
        serviceSettings.put("serviceClientId", "client-1000");
    }

    /** A Nexon account that has not signed in yet, so it is bound to no npsn. */
    public synchronized void addNexonAccount(String id, String password) {
        Account account = new Account();
        account.id = id;
        account.password = password;
        account.loginType = NXCOM;
        account.nexonSN = nextNexonSN++;
        accounts.put(NXCOM + ":" + id, account);
    }

    /**
     * The Nexon login page of an outside account: it signs the player in with the provider and
     * issues a one-time token and state for the redirect.
     */
    public synchronized String issueTpaToken(String provider) {
        String token = UUID.randomUUID().toString();
        tpaProviderByToken.put(token, provider);
        return token;
    }

    /**
     * A banner of a list: a banner group's number, "ending" for the closing banner, "today-ID" for
     * a today popup, or "promotion-ID".
     */
    public synchronized void addBanner(String list, int sn, String imgURL, String buttonText, int landType, String landURL) {
        Map<String, Object> banner = new HashMap<>();
        banner.put("sn", sn);
        banner.put("imgURL", imgURL);
        banner.put("buttonText", buttonText);
        banner.put("landType", landType);
        banner.put("landURL", landURL);
        if (!bannerLists.containsKey(list)) {
            bannerLists.put(list, new ArrayList<Map<String, Object>>());
        }
        bannerLists.get(list).add(banner);
    }

    public synchronized void setGameInfo(String title, int grbRating, List<String> grbField, String company, String companyNo) {
        gameInfo = new HashMap<>();
        gameInfo.put("title", title);
        gameInfo.put("grbRating", grbRating);
        gameInfo.put("grbField", grbField);
        gameInfo.put("company", company);
        gameInfo.put("companyNo", companyNo);
    }

    public synchronized void setServiceSetting(String key, Object value) {
        serviceSettings.put(key, value);
    }

    public synchronized void setLocatedCountry(String address, String country) {
        countryByAddress.put(address, country);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/bolt".length());
        Map<String, Object> body = gson.fromJson(new String(StandInServer.readBody(exchange), "UTF-8"), new TypeToken<Map<String, Object>>() {}.getType());
        if (body == null) {
            body = new HashMap<>();
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = route(path, body, exchange);
        }
        StandInServer.reply(exchange, answer == null ? 404 : 200, answer == null ? StandInServer.answer(404, "no such path: " + path, null) : answer);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> route(String path, Map<String, Object> body, HttpExchange exchange) {
        Account session = sessionAccount(exchange);
        Map<String, Object> result = new HashMap<>();
        switch (path) {
            case "/sign-in":
                return signIn(body);
            case "/sign-in/recover":
            case "/sign-in/resolve":
                return signInPending(path, body);
            case "/sign-in/token":
                return session == null ? invalidSession() : startSession(session);
            case "/sign-out":
                if (session == null) {
                    return invalidSession();
                }
                tokenByNpsn.remove(session.npsn);
                return ok(result);
            case "/withdraw":
                if (session == null) {
                    return invalidSession();
                }
                session.withdrawing = true;
                tokenByNpsn.remove(session.npsn);
                return ok(result);
            case "/user/info":
                if (session == null) {
                    return invalidSession();
                }
                result.put("npSN", session.npsn);
                result.put("loginType", session.loginType);
                result.put("accountId", session.id);
                result.put("umKey", umKey(session.npsn));
                return ok(result);
            case "/service/enter":
                return ok(new HashMap<>(serviceSettings));
            case "/service/info":
                result.put("serviceId", StandInServer.readNpParams(exchange).get("svcID"));
                result.put("serviceTitle", serviceSettings.get("serviceTitle"));
                result.put("uuid", exchange.getRequestHeaders().getFirst("uuid"));
                result.put("npsn", Long.parseLong(exchange.getRequestHeaders().getFirst("npsn")));
                return ok(result);
            case "/country/located":
                String country = countryByAddress.get(exchange.getRemoteAddress().getAddress().getHostAddress());
                if (country == null) {
                    return StandInServer.answer(404, "country not located", result);
                }
                result.put("country", country);
                return ok(result);
            case "/sns/connect":
                if (session == null) {
                    return invalidSession();
                }
                session.snsLinks.put(String.valueOf(((Number) body.get("loginType")).intValue()), (String) body.get("memberId"));
                return ok(result);
            case "/sns/disconnect":
                if (session == null) {
                    return invalidSession();
                }
                session.snsLinks.remove(String.valueOf(((Number) body.get("loginType")).intValue()));
                return ok(result);
            case "/sns/status":
                if (session == null) {
                    return invalidSession();
                }
                for (String loginType : session.snsLinks.keySet()) {
                    result.put(loginType, true);
                }
                Map<String, Object> status = new HashMap<>();
                status.put("data", result);
                return ok(status);
            case "/nexonsn/nxk":
                return nexonSNByLogin(body);
            case "/nexonsn/membership":
                result.put("nexonSN", memberNexonSN(((Number) body.get("loginType")).intValue() + ":" + body.get("memberId")));
                result.put("memSNUuid", UUID.nameUUIDFromBytes(String.valueOf(body.get("memberId")).getBytes()).toString());
                return ok(result);
            case "/nexonsn/tpa":
                String provider = tpaProviderByToken.remove(String.valueOf(body.get("token")));
                if (provider == null) {
                    return error(NXToyErrorCode.INVALID_ARGS, "unknown token");
                }
                result.put("nexonSN", Long.parseLong(memberNexonSN("tpa:" + provider + ":" + body.get("state"))));
                return ok(result);
            case "/banner/list":
                List<Map<String, Object>> banners = bannerLists.get(String.valueOf(body.get("list")));
                result.put("banners", banners == null ? new ArrayList<>() : banners);
                return ok(result);
            case "/plate/gameinfo":
                return ok(gameInfo);
            case "/terms/list": {
                if (session == null) {
                    return invalidSession();
                }
                List<Map<String, Object>> pending = new ArrayList<>();
                for (Object[] term : terms) {
                    if (!session.agreedTerms.contains(term[0])) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("termID", term[0]);
                        item.put("title", term[1]);
                        item.put("isOptional", term[2]);
                        pending.add(item);
                    }
                }
                result.put("terms", pending);
                return ok(result);
            }
            case "/terms/agree":
                if (session == null) {
                    return invalidSession();
                }
                for (Object termId : (List<?>) body.get("termIds")) {
                    session.agreedTerms.add(((Number) termId).intValue());
                }
                if (Boolean.TRUE.equals(body.get("updateToken"))) {
                    startSession(session);
                }
                result.put("npToken", tokenByNpsn.get(session.npsn));
                return ok(result);
            case "/policy/consignment":
                if (session == null) {
                    return invalidSession();
                }
                session.consignment = ((Number) body.get("state")).intValue();
                return ok(result);
            case "/second-password/setup":
            case "/second-password/verify":
                return secondPassword(path, session, String.valueOf(body.get("password")));
            case "/migration/issue":
                if (session == null) {
                    return invalidSession();
                }
                session.migrationCode = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
                result.put("data", Collections.singletonMap("code", session.migrationCode));
                return ok(result);
            case "/migration/restore":
                for (Account account : accountByNpsn.values()) {
                    if (body.get("code").equals(account.migrationCode)) {
                        account.migrationCode = null;
                        Map<String, Object> restored = startSession(account);
                        ((Map<String, Object>) restored.get("result")).put("loginType", account.loginType);
                        return restored;
                    }
                }
                return error(NXToyErrorCode.ACCOUNT_NOT_FOUND, "no account for this code");
            case "/nxk/encrypt":
                if (session == null) {
                    return invalidSession();
                }
                result.put("encryptedData", UUID.nameUUIDFromBytes((session.npsn + ":" + tokenByNpsn.get(session.npsn)).getBytes()).toString());
                return ok(result);
            default:
                return null;
        }
    }

    private Map<String, Object> signIn(Map<String, Object> body) {
        int loginType = ((Number) body.get("loginType")).intValue();
        String id = (String) body.get(loginType == GUEST ? "uuid" : "id");
        Account account = accounts.get(loginType + ":" + id);
        if (account == null) {
            // Only a guest signs in without an account id.
            if (loginType == NXCOM || (loginType != GUEST && (id == null || id.isEmpty()))) {
                return error(NXToyErrorCode.ACCOUNT_NOT_FOUND, "no account " + id);
            }
            account = new Account();
            account.id = id;
            account.loginType = loginType;
            accounts.put(loginType + ":" + id, account);
        }
        if (loginType == NXCOM && !account.password.equals(body.get("pw"))) {
            return error(NXToyErrorCode.WRONG_PASSWORD, "wrong password");
        }
        if (account.withdrawing) {
            return error(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER, "the account is being withdrawn");
        }
        long guestNpsn = Long.parseLong(String.valueOf(body.get("npsn")));
        if (account.npsn != 0 && guestNpsn != 0 && guestNpsn != account.npsn) {
            return error(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE, "the account is bound to another npsn");
        }
        if (account.npsn == 0) {
            bind(account, guestNpsn != 0 ? guestNpsn : nextNpsn++);
        }
        return startSession(account);
    }

    /** Recovery cancels the withdrawal; resolving signs in to the account's own npsn. */
    private Map<String, Object> signInPending(String path, Map<String, Object> body) {
        int loginType = ((Number) body.get("loginType")).intValue();
        Account account = accounts.get(loginType + ":" + body.get("id"));
        if (account == null || (loginType == NXCOM && !account.password.equals(body.get("pw")))) {
            return error(NXToyErrorCode.ACCOUNT_NOT_FOUND, "no such account");
        }
        if (path.endsWith("/recover")) {
            account.withdrawing = false;
        }
        if (account.npsn == 0) {
            bind(account, nextNpsn++);
        }
        return startSession(account);
    }

    /** Set up (4 digits), or verify: five wrong passwords in a row lock it (states as NXPSecondPasswordState). */
    private Map<String, Object> secondPassword(String path, Account session, String password) {
        if (session == null) {
            return invalidSession();
        }
        Map<String, Object> result = new HashMap<>();
        if (path.endsWith("/setup")) {
            if (!password.matches("[0-9]{4}")) {
                return StandInServer.answer(NXToyErrorCode.INVALID_ARGS.getCode(), "four digits", result);
            }
            session.secondPassword = password;
            session.wrongSecondPasswords = 0;
        } else if (session.secondPassword == null || session.wrongSecondPasswords >= 5 || !session.secondPassword.equals(password)) {
            NXPSecondPasswordState state = session.secondPassword == null ? NXPSecondPasswordState.Unregistered
                    : ++session.wrongSecondPasswords >= 5 ? NXPSecondPasswordState.Locked : NXPSecondPasswordState.Registered;
            result.put("state", state.getValue());
            return StandInServer.answer(NXToyErrorCode.WRONG_PASSWORD.getCode(), "wrong second password", result);
        }
        result.put("state", NXPSecondPasswordState.Registered.getValue());
        return ok(result);
    }

    /** E-mail ids send HMAC-SHA256("<HMAC_KEY>", password) as hex, as NPGetNexonSNDialog does. */
    private Map<String, Object> nexonSNByLogin(Map<String, Object> body) {
        String id = (String) body.get("id");
        Account account = accounts.get(NXCOM + ":" + id);
        if (account == null) {
            return error(NXToyErrorCode.ACCOUNT_NOT_FOUND, "no account " + id);
        }
        String expected = account.password;
        if (id.contains("@")) {
            try {
                expected = NXCrypto.encodeHmacSha256ToHexString("<HMAC_KEY>", account.password);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (!expected.equals(body.get("pw"))) {
            return error(NXToyErrorCode.WRONG_PASSWORD, "wrong password");
        }
        Map<String, Object> result = new HashMap<>();
        result.put("nexonSN", account.nexonSN);
        return ok(result);
    }

    private String memberNexonSN(String member) {
        if (!nexonSNByMember.containsKey(member)) {
            nexonSNByMember.put(member, String.valueOf(nextNexonSN++));
        }
        return nexonSNByMember.get(member);
    }

    private void bind(Account account, long npsn) {
        account.npsn = npsn;
        accountByNpsn.put(npsn, account);
    }

    private Map<String, Object> startSession(Account account) {
        String token = UUID.randomUUID().toString();
        tokenByNpsn.put(account.npsn, token);
        Map<String, Object> result = new HashMap<>();
        result.put("npSN", account.npsn);
        result.put("npToken", token);
        result.put("umKey", umKey(account.npsn));
        return ok(result);
    }

    private Account sessionAccount(HttpExchange exchange) {
        String npsn = exchange.getRequestHeaders().getFirst("npsn");
        Object token = StandInServer.readNpParams(exchange).get("npToken");
        if (npsn == null || token == null) {
            return null;
        }
        Account account = accountByNpsn.get(Long.parseLong(npsn));
        return account != null && token.equals(tokenByNpsn.get(account.npsn)) ? account : null;
    }

    private static String umKey(long npsn) {
        return "umk-" + npsn;
    }

    private static Map<String, Object> ok(Object result) {
        return StandInServer.answer(0, "", result);
    }

    private static Map<String, Object> error(NXToyErrorCode code, String text) {
        return StandInServer.answer(code.getCode(), text, new HashMap<>());
    }

    private static Map<String, Object> invalidSession() {
        return error(NXToyErrorCode.INVALID_SESSION, "invalid session");
    }
}

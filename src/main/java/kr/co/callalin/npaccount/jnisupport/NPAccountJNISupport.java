/*
 * Exposes NPAccount operations as static methods that take the account instance first, then plain
 * values, JSON text or listener objects. Methods that take an Activity mostly post their work with
 * runOnUiThread, so they can return before the account method runs, and results come back only
 * through listeners. Methods without an Activity, and a few with one, run on the caller's thread.
 * JSON strings are turned into typed objects with NXJsonUtil, and convertParamToMap turns
 * parameter JSON into a map for the customer service, help center and plate screens. A few methods
 * also reshape callbacks into single result objects, and the class keeps no state of its own.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;
import android.graphics.Rect;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyPushStatusResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no fields, so every call depends only on its arguments, and the NPAccount and Activity stay
 * owned by the caller. Every method is static, so no instance is ever created or needed.
 */
public class NPAccountJNISupport {

    /**
     * The Activity is used both to reach the UI thread and as an argument to the account call.
     * Called off the UI thread, this method returns before the login starts, and the outcome
     * reaches the caller only through listener.
     */
    public static void NXLogin(final NPAccount account, final Activity activity, final String email, final String password, final NPListener listener){
        // runOnUiThread runs the Runnable at once when already on the UI thread and queues it
        // otherwise. The same pattern is used by every posted method below, so call order across
        // them follows queue order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.NXLogin(activity, email, password, listener);
            }
        });
    }

    /**
     * The Activity serves only to reach the UI thread; the account call receives just stampToken
     * and listener.
     */
    public static void billingFinishForServerless(final NPAccount account, final Activity activity, final String stampToken, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.billingFinishForServerless(stampToken, listener);
            }
        });
    }

    /**
     * Deserialization into NXPPaymentInfo is delayed until the Runnable runs, so the JSON text is
     * what crosses threads.
     */
    public static void billingPayment(final NPAccount account, final Activity activity, final String paymentInfoJson, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs inside the posted runnable, so a malformed paymentInfoJson is
                    // caught and printed on the UI thread. billingPayment is then skipped, and
                    // nothing reaches listener from this method.
                    NXPPaymentInfo paymentInfo = NXJsonUtil.fromObject(paymentInfoJson, NXPPaymentInfo.class);
                    account.billingPayment(paymentInfo, activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike most methods here, this one takes no Activity and makes no thread hop, so parsing and
     * the request both run on the caller's thread. productIdsJson is expected to be a JSON array
     * of product ids: ["a","b"] gives a two-element list.
     */
    public static void billingRequestProducts(NPAccount account, String productIdsJson, NPListener listener)
    {
        List<String> productIds = null;
        try {
            // A parse failure leaves productIds null, and null is still passed to
            // billingRequestProducts on the caller's thread.
            productIds = NXJsonUtil.fromObject(productIdsJson, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        account.billingRequestProducts(productIds, listener);
    }

    /**
     * Posted to the UI thread because the account call receives the Activity. indicator is passed
     * through unchanged.
     */
    public static void billingRestore(final NPAccount account, final Activity activity, final boolean indicator, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.billingRestore(activity, indicator, listener);
            }
        });
    }

    /**
     * The overload without an Activity skips the thread hop and calls the account directly on the
     * caller's thread.
     */
    public static void billingRestore(final NPAccount account, final NPListener listener)
    {
        account.billingRestore(listener);
    }

    /**
     * Works only through NPNotification, with the Activity as its context, and runs on the
     * caller's thread.
     */
    public static void cancelAllLocalPush(NPAccount account, Activity activity)
    {
        NPNotification.cancelAll(activity);
    }

    /**
     * notiId picks one notification, matching the id the notification was dispatched with.
     */
    public static void cancelLocalPush(NPAccount account, Activity activity, int notiId)
    {
        NPNotification.cancel(activity, notiId);
    }

    /**
     * notiIdsJson must be a JSON array of integers. For example, "[3,7,12]" cancels three
     * notifications in one call.
     */
    public static void cancelLocalPushList(NPAccount account, Activity activity, String notiIdsJson)
    {
        ToyLog.d(notiIdsJson);
        // The TypeToken keeps the ArrayList<Integer> element type at runtime, so the elements come
        // back typed as Integer and can be unboxed below; a raw List.class would lose that type.
        List<Integer> list = NXJsonUtil.fromObject(notiIdsJson, new TypeToken<ArrayList<Integer>>(){}.getType());
        ToyLog.d(list.toString());
        // The array overload of NPNotification.cancel takes a primitive int[], so the list is
        // copied element by element. An empty JSON array gives a zero-length array.
        int [] notiIds = new int[list.size()];
        for (int i = 0; i < list.size(); ++i)
        {
            notiIds[i] = list.get(i);
        }

        NPNotification.cancel(activity, notiIds);
    }

    /**
     * The Activity is used only for the thread hop; closeCustomWeb receives just the listener.
     */
    public static void closeCustomWeb(final NPAccount account, final Activity activity, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.closeCustomWeb(listener);
            }
        });
    }

	/**
	 * No listener is taken, so the caller gets no notice when the web view closes from this call.
	 */
	public static void closeWeb(final NPAccount account, final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	account.closeWeb();
            }
        });
    }

    /**
     * Posted because the account call receives the Activity; disconnectGamePlatform below mirrors
     * it.
     */
    public static void connectGamePlatform(final NPAccount account, final Activity activity, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.connectGamePlatform(activity, listener);
            }
        });
    }

    // Accepts either a JSON object or a two-element array of [keys, values].
    private static Map<String,Object> convertParamToMap(String params)
    {
        // A null or empty string yields a null map before any parsing, and every caller passes
        // that null straight on to the account.
        if (params == null || params.isEmpty()) {
            return null;
        }

        Map paramMap = null;

        try {
            // The text is parsed into a generic JsonElement first so that its shape can decide
            // between the object branch and the array branch.
            JsonElement jsonElement = NXJsonUtil.fromObject(params,JsonElement.class);

            if (jsonElement == null) {
                return null;
            }

            // Any non-array element, normally a JSON object like {"a":1}, is converted directly to
            // a Map keyed by its member names.
            if (!jsonElement.isJsonArray())
            {
                paramMap = NXJsonUtil.fromObject(jsonElement, Map.class);
            }
            else
            {
                // The array form is a pair of parallel arrays, keys first and values second, such
                // as [["a","b"],[1,2]].
                List<List<Object>> keyValue = NXJsonUtil.fromObject(jsonElement, List.class);

                // Exactly two inner arrays are required. [["a"],[1],[2]] or a single inner array
                // returns null.
                if (keyValue == null || keyValue.size() != 2)
                {
                    return null;
                }

                // If either element is not a list, these casts throw a ClassCastException, which
                // is caught below and makes the method return null.
                List<Object> keyList = (List<Object>) keyValue.get(0);
                List<Object> valueList = (List<Object>) keyValue.get(1);

                // A missing or empty key list returns null. An empty value list is accepted, and
                // then every key gets "".
                if (keyList == null || keyList.isEmpty() || valueList == null)
                {
                    return null;
                }

                // LinkedHashMap keeps keys in their JSON order. If a key repeats, its later value
                // overwrites the earlier one but keeps the first position.
                paramMap = new LinkedHashMap<>();

                // The key list drives the loop, so values beyond the last key are dropped. For
                // example, [["a","b","c"],[1,2,9,9]] gives {a=1, b=2, c=""}, where c has no value
                // and the two trailing 9s are ignored.
                for (int i = 0; i < keyList.size(); i++)
                {
                    if (i < valueList.size())
                    {
                        paramMap.put(keyList.get(i), valueList.get(i));
                    }
                    else
                    {
                        // An empty string stands in for a missing value, so a key is never mapped
                        // to absent data because of a short value list.
                        paramMap.put(keyList.get(i), "");
                    }
                }
            }

        }
        catch (Exception e) {
            // Exceptions are printed and not rethrown. paramMap is still null when the failure
            // happens before it is assigned, so the caller gets null.
            e.printStackTrace();
        }

        return paramMap;
    }

    public static void disconnectGamePlatform(final NPAccount account, final Activity activity, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.disconnectGamePlatform(activity, listener);
            }
        });
    }

    /**
     * The JSON is handed to NPNotification as text, without parsing here, and the call runs on the
     * caller's thread.
     */
    public static void dispatchLocalPush(NPAccount account, Activity activity, String json)
    {
        NPNotification.dispatch(activity, json, true);
    }

    /**
     * Same as dispatchLocalPush, but the JSON holds a list of notifications for dispatchList.
     */
    public static void dispatchLocalPushList(NPAccount account, Activity activity, String json)
    {
        NPNotification.dispatchList(activity, json, true);
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void enterToy(final NPAccount account, final Activity activity, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.enterToy(activity, listener);
            }
        });
    }

    /**
     * No Activity is involved, so this call and fbDeactivateApp run directly on the caller's
     * thread.
     */
    public static void fbActivateApp(NPAccount account)
    {
        account.fbActivateApp();
    }

    /**
     * The account parameter is not final, but it is used only through the copy captured when the
     * Runnable is created. Parsing happens inside the Runnable on the UI thread.
     */
    public static void fbAddPermission(NPAccount account, final Activity activity, final String permissionsJson, final int shareType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> permissions = null;
                try {
                    // A parse failure leaves permissions null, and fbAddPermission is still called
                    // with it.
                    permissions = NXJsonUtil.fromObject(permissionsJson, List.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                account.fbAddPermission(activity, permissions, shareType, listener);
            }
        });
    }

    public static void fbDeactivateApp(NPAccount account)
    {
        account.fbDeactivateApp();
    }

    /**
     * Posted to the UI thread; the deferred app link arrives through listener.
     */
    public static void fbFetchDeferredAppLink(NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.fbFetchDeferredAppLink(activity, listener);
            }

        });
    }

    /**
     * Runs on the caller's thread; count is passed unchanged.
     */
    public static void fbGetFriends(NPAccount account, final int count, final NPListener listener)
    {
        account.fbGetFriends(count, listener);
    }

    /**
     * Each fbLogEvent overload runs on the caller's thread and forwards its arguments.
     * parametersJson is passed as raw text, unlike the JSON arguments that other methods here
     * parse.
     */
    public static void fbLogEvent(NPAccount account, String eventName)
    {
        account.fbLogEvent(eventName);
    }

    public static void fbLogEvent(NPAccount account, String eventName, double valueToSum)
    {
        account.fbLogEvent(eventName, valueToSum);
    }

    public static void fbLogEvent(NPAccount account, String eventName, double valueToSum, String parametersJson)
    {
        account.fbLogEvent(eventName, valueToSum, parametersJson);
    }

    public static void fbLogEvent(NPAccount account, String eventName, String parametersJson)
    {
        account.fbLogEvent(eventName, parametersJson);
    }

    /**
     * parametersJson is passed through as text here too, with amount and currency unchanged.
     */
    public static void fbLogPurchase(NPAccount account, double amount, String currency, String parametersJson)
    {
        account.fbLogPurchase(amount, currency, parametersJson);
    }

    public static void fbSetIsDebugEnabled(NPAccount account, boolean enabled)
    {
        account.fbSetIsDebugEnabled(enabled);
    }

    /**
     * Although it takes an Activity, this method makes no thread hop, so the share starts on
     * whatever thread calls it.
     */
    public static void fbShare(NPAccount account, final Activity activity, final String subject, final String message, final String imagePath, final String landingUrl, final NPListener listener)
    {
        account.fbShare(activity, subject, message, imagePath, landingUrl, listener);
    }

    public static void getAdvertisingId(NPAccount account, NPListener listener)
    {
        account.getAdvertisingId(listener);
    }

    /**
     * Runs on the caller's thread even though showBanner, the display counterpart, is posted.
     */
    public static void getBanners(final NPAccount account, final int groupCode, final NPListener listener){
        account.getBanners(groupCode, listener);
    }

	/**
	 * Country crosses this boundary as an int code number. setCountry turns the same number back
	 * into a country through NXLocale.getCountryFromCodeNumber, so a value read here can be passed
	 * straight back.
	 */
	public static int getCountry(NPAccount account){
        return account.getCountry().getCountryCodeNumber();
    }

    /**
     * Returns the letter form of the country directly as a String, with no numeric conversion.
     */
    public static String getCountryLetterCode(NPAccount account)
    {
        return account.getCountryLetterCode();
    }

    /**
     * This overload adds a type filter. Both overloads forward cursor unchanged on the caller's
     * thread.
     */
    public static void getFriends(final NPAccount account, final int count, final int type, final String cursor, final NPListener listener){
        account.getFriends(count, type ,cursor, listener);
    }

    public static void getFriends(final NPAccount account, final int count, final String cursor, final NPListener listener){
        account.getFriends(count, cursor, listener);
    }

    /**
     * Locale crosses as an int code number. setLocale maps the number back through
     * NXLocale.getLocaleFromCodeNumber.
     */
    public static int getLocale(NPAccount account)
    {
        return account.getLocale().getLocaleCodeNumber();
    }

    public static int getLoginType(NPAccount account)
    {
        return account.getLoginType();
    }

    /**
     * The overload without isRefresh leaves the refresh choice to the account's own overload.
     */
    public static void getNexonSN(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getNexonSN(activity, listener);
            }
        });
    }

    /**
     * isRefresh is passed through unchanged; the call is posted like the shorter overload.
     */
    public static void getNexonSN(final NPAccount account, final Activity activity, final boolean isRefresh,final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getNexonSN(activity, isRefresh, listener);
            }
        });
    }

    /**
     * Posted to the UI thread, with the result delivered through listener.
     */
    public static void getNexonSNByNaverChannel(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getNexonSNByNaverChannel(activity, listener);
            }
        });
    }

    /**
     * The NPOptions object is serialized to JSON, which setOptions can parse back into the same
     * type.
     */
    public static String getOptions(NPAccount account)
    {
        NPOptions options = account.getOptions();
        return NXJsonUtil.toJsonString(options);
    }

    /**
     * Runs on the caller's thread; forceReload is passed through.
     */
    public static void getPlayerStats(NPAccount account, final boolean forceReload, final NPListener listener)
    {
        account.getPlayerStats(forceReload, listener);
    }

    /**
     * The shorter overload lets the account decide whether to show the promotion; the longer one
     * passes show explicitly.
     */
    public static void getPromotion(final NPAccount account, final Activity activity, final String promotionId, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getPromotion(activity, promotionId, listener);
            }
        });
    }

    public static void getPromotion(final NPAccount account, final Activity activity, final String promotionId, final boolean show, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getPromotion(activity, promotionId, show, listener);
            }
        });
    }

    /**
     * Runs on the caller's thread. The matching setter, setPushPolicy, takes its policies as JSON.
     */
    public static void getPushPolicy(final NPAccount account, final NPListener listener)
    {
        account.getPushPolicy(listener);
    }

    public static void getServiceInfo(final NPAccount account, final NPListener listener)
    {
        account.getServiceInfo(listener);
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void getSmsEnabled(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getSmsEnabled(activity, listener);
            }
        });
    }

    public static void getSnsConnectionStatus(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getSnsConnectionStatus(activity, listener);
            }
        });
    }

    public static void getSnsTokenList(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getSnsTokenList(activity, listener);
            }
        });
    }

    /**
     * The account method takes snsType before the Activity, the reverse of this method's parameter
     * order.
     */
    public static void getSnsUserInfo(final NPAccount account, final Activity activity, final int snsType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.getSnsUserInfo(snsType, activity, listener);
            }
        });
    }

    /**
     * Returns the account's UUID string directly on the caller's thread.
     */
    public static String getUUID(NPAccount account)
    {
        return account.getUUID();
    }

    public static void getUserInfo(NPAccount account, final NPListener listener)
    {
        account.getUserInfo(listener);
    }

    /**
     * The Activity serves only to reach the UI thread; url and data go to the account as given.
     */
    public static void goCustomWebUrl(final NPAccount account, final Activity activity, final String url, final String data, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.goCustomWebUrl(url, data, listener);
            }
        });
    }

    /**
     * This variant has no listener, so the caller gets no completion signal.
     * incrementAchievementImmediate is the variant that reports through a listener.
     */
    public static void incrementAchievement(final NPAccount account, final Activity activity, final String achievementId, final int value)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.incrementAchievement(activity, achievementId, value);
            }
        });
    }

    /**
     * Same values as incrementAchievement, plus a listener that receives the outcome.
     */
    public static void incrementAchievementImmediate(final NPAccount account, final Activity activity, final String achievementId, final int value, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.incrementAchievementImmediate(activity, achievementId, value, listener);
            }
        });
    }

    /**
     * errorCode is checked by the account itself; this method just returns its answer on the
     * caller's thread.
     */
    public static boolean isAuthCrashError(NPAccount account, int errorCode)
    {
        return account.isAuthCrashError(errorCode);
    }

    public static boolean isAvailableOfferwall(NPAccount account)
    {
        return account.isAvailableOfferwall();
    }

    public static boolean isEnableGamePlatform(NPAccount account)
    {
        return account.isEnableGamePlatform();
    }

    /**
     * Posted; forceReload is passed unchanged.
     */
    public static void loadAchievementData(final NPAccount account, final Activity activity, final boolean forceReload, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.loadAchievementData(activity, forceReload, listener);
            }
        });
    }

    /**
     * timeSpan and collection are int codes passed through unchanged; they are not checked here.
     */
    public static void loadCurrentPlayerLeaderboardScore(final NPAccount account, final Activity activity, final String leaderboardId, final int timeSpan, final int collection, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.loadCurrentPlayerLeaderboardScore(activity, leaderboardId, timeSpan, collection, listener);
            }
        });
    }

    /**
     * Runs on the caller's thread, with the located country reported through listener.
     */
    public static void loadLocatedCountry(NPAccount account, NPListener listener)
    {
        account.loadLocatedCountry(listener);
    }

    /**
     * This overload fixes loginType; the next one lets the account choose.
     */
    public static void login(final NPAccount account, final Activity activity, final int loginType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.login(activity, loginType, listener);
            }
        });
    }

    public static void login(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.login(activity, listener);
            }
        });
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void loginByLastNexonSN(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.loginByLastNexonSN(activity, listener);
            }
        });
    }

    /**
     * kakaoId and accessToken are passed unchanged to the account.
     */
    public static void loginForKakao(final NPAccount account, final Activity activity, final String kakaoId, final String accessToken, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.loginForKakao(activity, kakaoId, accessToken, listener);
            }
        });
    }

    /**
     * Runs on the caller's thread. logoutGamePlatform below is posted even though it passes no
     * Activity to the account.
     */
    public static void logout(final NPAccount account, final NPListener listener)
    {
        account.logout(listener);
    }

    public static void logoutGamePlatform(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.logoutGamePlatform(listener);
            }
        });
    }

    /**
     * Forwards to gcmInit. cancelable and senderId are passed through unchanged.
     */
    public static void pushInit(final NPAccount account, final Activity activity, final NPGCMListener listener, final boolean cancelable, final String senderId)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.gcmInit(activity, listener, cancelable, senderId);
            }
        });
    }

    /**
     * Same as the overload above, but also passes tokenListener to gcmInit.
     */
    public static void pushInit(final NPAccount account, final Activity activity, final NXPPushTokenListener tokenListener, final NPGCMListener listener, final boolean cancelable, final String senderId)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.gcmInit(activity, tokenListener, listener, cancelable, senderId);
            }
        });
    }

    public static void recoverUser(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.recoverUser(activity, listener);
            }
        });
    }

    /**
     * Runs on the caller's thread; unregisterPush is the matching call.
     */
    public static void registerPush(final NPAccount account, final NPListener listener)
    {
        account.registerPush(listener);
    }

    /**
     * permissionsJson is a JSON array of permission names, and message is handed to the account
     * unchanged. The callback's three values are packed into one NXToyRuntimePermissionResultExt
     * for runtimePermissionListenerJNISupport.
     */
    public static void requestPermissions(final NPAccount account, final Activity activity, final String permissionsJson, final int requestCode, final String message, final NPRuntimePermissionListenerJNISupport runtimePermissionListenerJNISupport)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String [] permissions = null;
                try {
                    List<String> permissionList = NXJsonUtil.fromObject(permissionsJson, List.class);
                    // Any failure here, including a null permissionList, is caught and leaves
                    // permissions null, and requestPermissions still receives it. Example:
                    // ["android.permission.CAMERA"] gives a one-element array.
                    permissions = permissionList.toArray(new String[permissionList.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This anonymous listener is the only path from the account's permission result
                // back to runtimePermissionListenerJNISupport.
                account.requestPermissions(activity, permissions, requestCode, message, new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // A new result object is built for each callback, so separate callbacks
                        // never share state.
                        NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt();

                        result.result.grantResults = grantResults;
                        result.result.permissions = permissions;
                        result.result.requestCode = requestCode;

                        runtimePermissionListenerJNISupport.onResult(result);
                    }
                });
            }
        });

    }

    /**
     * This overload takes the request as a JSON NXPRequestPermissionInfo, with no separate
     * message. A parse failure leaves requestPermissionInfo null, which is still passed on. The
     * result packing matches the overload above.
     */
    public static void requestPermissions(final NPAccount account, final Activity activity, final String requestPermissionInfoJson, final int requestCode, final NPRuntimePermissionListenerJNISupport runtimePermissionListenerJNISupport)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPRequestPermissionInfo requestPermissionInfo = null;
                try {
                    requestPermissionInfo = NXJsonUtil.fromObject(requestPermissionInfoJson, NXPRequestPermissionInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                account.requestPermissions(activity, requestPermissionInfo, requestCode, new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt();

                        result.result.grantResults = grantResults;
                        result.result.permissions = permissions;
                        result.result.requestCode = requestCode;

                        runtimePermissionListenerJNISupport.onResult(result);
                    }
                });
            }
        });

    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void resolveAlreadyLoginedUser(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.resolveAlreadyLoginedUser(activity, listener);
            }
        });
    }

    /**
     * Posted; the capture result arrives through listener.
     */
    public static void screenCapture(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.screenCapture(activity, listener);
            }
        });
    }

    /**
     * The send methods from here on run on the caller's thread and return the account's boolean
     * unchanged.
     */
    public static boolean sendErrorLog(NPAccount account, int logCode, String comment)
    {
        return account.sendErrorLog(logCode, comment);
    }

    public static boolean sendFunnel(NPAccount account, String type)
    {
        return account.sendFunnel(type);
    }

    public static boolean sendFunnel(NPAccount account, String type, String logData)
    {
        return account.sendFunnel(type, logData);
    }

    public static boolean sendLog(NPAccount account, String type, String logData)
    {
        return account.sendLog(type, logData);
    }

    public static boolean sendNXLog(NPAccount account, String type, String logData)
    {
        return account.sendNXLog(type, logData);
    }

    public static boolean sendOnlyOnceLog(NPAccount account, String type, String logData)
    {
        return account.sendOnlyOnceLog(type, logData);
    }

    public static boolean sendStageLog(NPAccount account, int stage, String comment)
    {
        return account.sendStageLog(stage, comment);
    }

    /**
     * countryCode is the same number getCountry returns; NXLocale maps it back to a country
     * object.
     */
    public static void setCountry(NPAccount account, int countryCode)
    {
        account.setCountry(NXLocale.getCountryFromCodeNumber(countryCode));
    }

    /**
     * The int array is passed as given, without conversion.
     */
    public static void setDisableLoginTypes(NPAccount account, int [] loginTypeArr)
    {
        account.setDisableLoginTypes(loginTypeArr);
    }

    /**
     * localeCode is the same number getLocale returns, mapped back through NXLocale.
     */
    public static void setLocale(NPAccount account, int localeCode)
    {
        account.setLocale(NXLocale.getLocaleFromCodeNumber(localeCode));
    }

    /**
     * Returns the account's boolean unchanged, on the caller's thread.
     */
    public static boolean setNexonAnalyticsUserExtraInfo(NPAccount account, String key, String value)
    {
        return account.setNexonAnalyticsUserExtraInfo(key, value);
    }

    /**
     * accountNo and sessionId are passed through unchanged.
     */
    public static void setNexonAnalyticsUserInfo(NPAccount account, String accountNo, String sessionId)
    {
        account.setNexonAnalyticsUserInfo(accountNo, sessionId);
    }

    public static void setOptions(NPAccount account, String optionsJson)
    {
        NPOptions options = null;

        try {
            // A parse failure leaves options null, and setOptions is still called with null.
            options = NXJsonUtil.fromObject(optionsJson, NPOptions.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        account.setOptions(options);
    }

    /**
     * agreement is an int passed unchanged; the outcome arrives through listener.
     */
    public static void setPushAgreement(final NPAccount account, final int agreement, final NPListener listener)
    {
        account.setPushAgreement(agreement, listener);
    }

    /**
     * Unlike setOptions, the parse is not inside a try, so anything fromObject throws propagates
     * to the caller.
     */
    public static void setPushPolicy(final NPAccount account, final String policiesJson, final NPListener listener)
    {
        account.setPushPolicy(NXJsonUtil.fromObject(policiesJson, NXPPushPolicies.class), listener);
    }

    /**
     * This variant has no listener; setStepsAchievementImmediate reports its outcome.
     */
    public static void setStepsAchievement(final NPAccount account, final Activity activity, final String achievementId, final int steps)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.setStepsAchievement(activity, achievementId, steps);
            }
        });
    }

    /**
     * Same values as setStepsAchievement, plus a listener for the outcome.
     */
    public static void setStepsAchievementImmediate(final NPAccount account, final Activity activity, final String achievementId, final int steps, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.setStepsAchievementImmediate(activity, achievementId, steps, listener);
            }
        });
    }

    /**
     * Posted; the outcome arrives through listener. verifySecondPassword has the same shape.
     */
    public static void setupSecondPassword(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.setupSecondPassword(activity, listener);
            }
        });
    }

    /**
     * Forwards to the account's commonShare, with no listener.
     */
    public static void share(final NPAccount account, final Activity activity, final String subject, final String message, final String imagePath)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.commonShare(activity, subject, message, imagePath);
            }
        });
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void showAccountMenu(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showAccountMenu(activity, listener);
            }
        });
    }

    public static void showAchievement(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showAchievement(activity, listener);
            }
        });
    }

    public static void showAllLeaderBoard(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showAllLeaderBoard(activity, listener);
            }
        });
    }

    /**
     * Uses NPBannerListener instead of NPListener. The banner list itself can be fetched without
     * display through getBanners.
     */
    public static void showBanner(final NPAccount account, final Activity activity, final int groupCode, final NPBannerListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showBanner(activity, groupCode, listener);
            }
        });
    }

    /**
     * marginString is in Rect's flattened form, four integers "left top right bottom". For
     * example, "0 100 0 0" gives a 100 pixel top margin.
     */
    public static void showCustomWeb(final NPAccount account, final Activity activity, final String marginString, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToyLog.dd("marginParam :" + marginString);
                // unflattenFromString returns null when the text does not match the four-number
                // form.
                Rect margin = Rect.unflattenFromString(marginString);

                // An unparsable margin falls back to zero on all sides, so the custom web view
                // always gets a non-null Rect.
                if (margin == null) {
                    margin = new Rect(0 ,0 ,0, 0);
                }
                account.showCustomWeb(activity, margin, listener);
            }
        });
    }

    public static void showCustomerService(final NPAccount account, final Activity activity, final String paramsJson){
        // The map is built on the calling thread before posting; only the account call runs on the
        // UI thread. The map is null when paramsJson is empty or cannot be parsed.
        final Map<String, Object> params = convertParamToMap(paramsJson);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params may be null here, and it is passed as is.
                account.showCustomerService(activity, params);
            }
        });
    }

    public static void showCustomerService(final NPAccount account, final Activity activity, final String paramsJson, final NPPlateListener listener)
    {
        // The map is built before posting, as in the overload above, and may be null for empty or
        // unparsable paramsJson.
        final Map<String, Object> params = convertParamToMap(paramsJson);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plate listener is passed as is; no wrapping happens in this overload.
                account.showCustomerService(activity, params, listener);
            }
        });
    }

    /**
     * The description overloads pass their text through; the shorter ones leave the description to
     * the account.
     */
    public static void showDataBackup(final NPAccount account, final Activity activity, final String description, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showDataBackup(activity, description, listener);
            }
        });
    }

    public static void showDataBackup(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showDataBackup(activity, listener);
            }
        });
    }

    public static void showDataRestore(final NPAccount account, final Activity activity, final String description, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showDataRestore(activity, description, listener);
            }
        });
    }

    public static void showDataRestore(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showDataRestore(activity, listener);
            }
        });
    }

	/**
	 * Posted; closing is reported through endingBannerListener.
	 */
	public static void showEndingBanner(final NPAccount account, final Activity activity, final NPEndingBannerListener endingBannerListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showEndingBanner(activity, endingBannerListener);
            }
        });
    }

    /**
     * url is passed as given, with no listener.
     */
    public static void showEventWeb(final NPAccount account, final Activity activity, final String url)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showEventWeb(activity, url);
            }
        });
    }

    /**
     * Posted; this call takes no listener, so no completion is reported.
     */
    public static void showFAQ(final NPAccount account, final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showFAQ(activity);
            }
        });
    }

    /**
     * boardId is passed through unchanged.
     */
    public static void showForum(final NPAccount account, final Activity activity, final int boardId)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showForum(activity, boardId);
            }
        });

    }

    public static void showHelpCenter(final NPAccount account, final Activity activity, final String paramsJson)
    {
        // The map is converted on the calling thread and may be null for empty or unparsable
        // paramsJson.
        final Map<String, Object> params = convertParamToMap(paramsJson);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params may be null when paramsJson was empty or unparsable.
                account.showHelpCenter(activity, params);
            }
        });
    }

    /**
     * Posted; showAllLeaderBoard is the variant without a leaderboardId.
     */
    public static void showLeaderBoard(final NPAccount account, final Activity activity, final String leaderboardId, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showLeaderBoard(activity, leaderboardId, listener);
            }
        });
    }

    /**
     * This overload reports nothing on close; the next one passes an NPCloseListener.
     */
    public static void showNotice(final NPAccount account, final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showNotice(activity);
            }
        });
    }

    public static void showNotice(final NPAccount account, final Activity activity, final NPCloseListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showNotice(activity, listener);
            }
        });
    }

    /**
     * Posted; isAvailableOfferwall can be checked first on the caller's thread.
     */
    public static void showOfferwall(final NPAccount account, final Activity activity, final NPCloseListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showOfferwall(activity, listener);
            }
        });
    }

    /**
     * All listeners are passed through unchanged; only paramsJson is converted from JSON to a map.
     */
    public static void showPlate(final NPAccount account, final Activity activity, final int plateType, final String paramsJson, final NPCloseListener closeListener, final NPListener showListener, final NPListener closedListener, final NPPlateListener plateListener)
    {
        // paramsJson is converted before posting; params may be null for empty or unparsable
        // input.
        final Map<String, Object> params = convertParamToMap(paramsJson);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four listeners and the possibly null params go to the account in one call.
                account.showPlate(activity, plateType, params, closeListener, showListener, closedListener, plateListener);
            }
        });
    }

    /**
     * A single NPListener is adapted to the NPPlateListener the account expects.
     */
    public static void showPlate(final NPAccount account, final Activity activity, final int plateType, final String paramsJson, final NPListener listener)
    {
        // paramsJson is converted before posting; params may be null for empty or unparsable
        // input.
        final Map<String, Object> params = convertParamToMap(paramsJson);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter holds only the caller's listener, so each showPlate call gets its
                // own forwarding instance.
                account.showPlate(activity, plateType, params, new NPPlateListener() {
                    @Override
                    public void onActionPerformedResult(NXToyResult nxToyResult) {
                        // Each plate action result is forwarded unchanged as an ordinary onResult.
                        listener.onResult(nxToyResult);
                    }
                });
            }
        });
    }

    /**
     * Unlike getPromotion, there is no show flag; the call only displays.
     */
    public static void showPromotion(final NPAccount account, final Activity activity, final String promotionId, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showPromotion(activity, promotionId, listener);
            }
        });
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void showPushMenu(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showPushMenu(activity, listener);
            }
        });
    }

    /**
     * The caller's listener does not go to the account directly. It receives an
     * NXToyPushStatusResult built from whatever the settings screen reports.
     */
    public static void showPushNSmsSetting(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPListener onOffListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult nxToyResult) {
                        NXToyPushStatusResult pushStatusResult = new NXToyPushStatusResult();

                        // The four common fields are copied from every result, whatever its
                        // concrete type.
                        pushStatusResult.errorCode = nxToyResult.errorCode;
                        pushStatusResult.errorText = nxToyResult.errorText;
                        pushStatusResult.errorDetail = nxToyResult.errorDetail;
                        pushStatusResult.requestTag = nxToyResult.requestTag;

                        // -1 marks a result that is neither an on nor an off result. In that case
                        // createdAt and status stay as the new object was constructed.
                        pushStatusResult.result.pushStatus = -1;

                        // An NXToyOnPushResult maps to pushStatus 1, with its createdAt and status
                        // copied.
                        if (nxToyResult instanceof  NXToyOnPushResult)
                        {
                            NXToyOnPushResult onPushResult = (NXToyOnPushResult)nxToyResult;

                            pushStatusResult.result.createdAt = onPushResult.result.createdAt;
                            pushStatusResult.result.status = onPushResult.result.status;
                            pushStatusResult.result.pushStatus = 1;
                        }
                        else if (nxToyResult instanceof  NXToyOffPushResult)
                        {
                            // An NXToyOffPushResult maps to pushStatus 0. For example, an off
                            // result gives pushStatus 0 plus its own createdAt and status.
                            NXToyOffPushResult offPushResult = (NXToyOffPushResult)nxToyResult;
                            pushStatusResult.result.createdAt = offPushResult.result.createdAt;
                            pushStatusResult.result.status = offPushResult.result.status;
                            pushStatusResult.result.pushStatus = 0;
                        }

                        // The listener is called once for each result, whichever branch was taken.
                        listener.onResult(pushStatusResult);

                    }
                };
                account.showPushNSmsSetting(activity, onOffListener);
            }
        });
    }

    /**
     * The five-argument overload passes itemName, price and pid. The four-argument one below
     * passes only price and productId.
     */
    public static void showSettlementFund(final NPAccount account, final Activity activity, final String itemName, final String price, final String pid, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showSettlementFund(activity, itemName, price, pid, listener);
            }
        });
    }

    /**
     * price comes before productId here, in the same order the account method takes them.
     */
    public static void showSettlementFund(final NPAccount account, final Activity activity, final String price, final String productId, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showSettlementFund(activity, price, productId, listener);
            }
        });

    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void showTermsOfAgree(final NPAccount account, final Activity activity, final NPListener listener){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showTermsOfAgree(activity, listener);
            }
        });

    }

    /**
     * This overload has no listener and no ignoreNotToday flag.
     */
    public static void showToday(final NPAccount account, final Activity activity, final int groupCode)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showToday(activity, groupCode);
            }
        });
    }

    /**
     * ignoreNotToday and listener are passed through unchanged.
     */
    public static void showToday(final NPAccount account, final Activity activity, final int groupCode, final boolean ignoreNotToday, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showToday(activity, groupCode, ignoreNotToday, listener);
            }
        });
    }

    /**
     * Takes title and url as plain strings; the JSON NXPWebInfo overload below carries more
     * options.
     */
    @Deprecated
    public static void showWeb(final NPAccount account, final Activity activity, final String title, final String url)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showWeb(activity, title, url);
            }
        });
    }

    /**
     * data is passed as given, alongside title and url.
     */
    @Deprecated
    public static void showWeb(final NPAccount account, final Activity activity, final String title, final String url, final String data)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.showWeb(activity, title, url, data);
            }
        });

    }

    /**
     * webInfoJson is a JSON NXPWebInfo. Scheme actions in it report to schemeActionListener, and
     * closing reports to closeListener.
     */
    public static void showWeb(final NPAccount account, final Activity activity, final String webInfoJson, final NXPWebSchemeActionListener schemeActionListener, final NPCloseListener closeListener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPWebInfo webInfo = null;
                try {
                    // Parsing runs on the UI thread inside the Runnable, so a failure is printed
                    // there and leaves webInfo null.
                    webInfo = NXJsonUtil.fromObject(webInfoJson, NXPWebInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Listeners are attached only when parsing succeeded, actions exist and a
                // forwarding listener was given. Each action's listener is replaced by a wrapper
                // that passes scheme and data on to schemeActionListener.
                if (webInfo != null && webInfo.getSchemeActions() != null && schemeActionListener != null) {
                    for (NXPWebInfo.NXPSchemeAction action : webInfo.getSchemeActions()) {
                        // The wrapper replaces whatever listener the parsed action carried, so all
                        // actions report to the one schemeActionListener.
                        action.setSchemeActionListener(new NXPWebSchemeActionListener() {
                            @Override
                            public void actionPerformed(String scheme, String data) {
                                schemeActionListener.actionPerformed(scheme, data);
                            }
                        });
                    }
                }

                // webInfo is null here when webInfoJson could not be parsed, and it is passed on as it
                // is.
                account.showWeb(activity, webInfo, closeListener);
            }
        });

    }

    /**
     * snsType is an int passed unchanged; snsDisconnect has the same shape.
     */
    public static void snsConnect(final NPAccount account, final Activity activity, final int snsType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.snsConnect(activity, snsType, listener);
            }
        });
    }

    public static void snsDisconnect(final NPAccount account, final Activity activity, final int snsType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.snsDisconnect(activity, snsType, listener);
            }
        });
    }

    /**
     * This variant has no listener; submitScoreImmediate reports its outcome. score is a long
     * passed unchanged.
     */
    public static void submitScore(final NPAccount account, final Activity activity, final String leaderboardId, final long score)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.submitScore(activity, leaderboardId, score);
            }
        });
    }

    public static void submitScoreImmediate(final NPAccount account, final Activity activity, final String leaderboardId, final long score, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.submitScoreImmediate(activity, leaderboardId, score, listener);
            }
        });
    }

    /**
     * This variant has no listener; unlockAchievementImmediate reports its outcome.
     */
    public static void unlockAchievement(final NPAccount account, final Activity activity, final String achievementId)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.unlockAchievement(activity, achievementId);
            }
        });
    }

    public static void unlockAchievementImmediate(final NPAccount account, final Activity activity, final String achievementId, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.unlockAchievementImmediate(activity, achievementId, listener);
            }
        });
    }

    /**
     * Runs on the caller's thread, like registerPush.
     */
    public static void unregisterPush(final NPAccount account, final NPListener listener)
    {
        account.unregisterPush(listener);
    }

    /**
     * Runs on the caller's thread; the outcome arrives through listener.
     */
    public static void unregisterService(final NPAccount account, final NPListener listener)
    {
        account.unregisterService(listener);
    }

    /**
     * Posted because the account call receives the Activity.
     */
    public static void verifySecondPassword(final NPAccount account, final Activity activity, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.verifySecondPassword(activity, listener);
            }
        });
    }

    /**
     * shopType is an int passed unchanged; the result arrives through listener.
     */
    public static void webShop(final NPAccount account, final Activity activity, final int shopType, final NPListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                account.webShop(activity, shopType, listener);
            }
        });
    }

}

package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for key bundle configuration used in NXAds SDK.
 * <p>
 * This class handles loading and parsing of JSON configuration files, including decryption
 * and validation of event data. It provides methods to retrieve specific configuration values
 * and manage event tracking logic.
 * </p>
 */
class KeyBundleLoader {

    private static JSONObject jsonObj = null;
    private static KeyBundleLoader defaultInstance;

    /**
     * Private constructor to prevent instantiation from outside and to load key bundle file.
     *
     * @param activity The activity context used for loading assets.
     */
    private KeyBundleLoader(Activity activity) {
        if (!loadKeyBundle(activity)) {
            NXLog.e("Fail to Load KEy Bundle File!! Please Add key bundle file in Assets DIr// or Please Use right Keybundle file.");
        }
    }

    /**
     * Checks if an event with the specified object is already present in shared preferences.
     *
     * @param activity The activity context used for accessing shared preferences.
     * @param eventKey The key to check for duplication.
     * @return {@code true} if the event key exists; {@code false} otherwise.
     */
    private boolean checkDuplication(Context activity, String eventKey) {
        SharedPreferences pref = activity.getSharedPreferences("NXADS", Context.MODE_PRIVATE);
        return pref.getBoolean(eventKey, false);
    }

    /**
     * Decrypts the given cipher message by modular exponentiation (RSA style).
     *
     * @param exponent The exponent used for decryption.
     * @param modulus The modulus used for decryption.
     * @param cipherMsg The encrypted message to be decrypted.
     *
     * @return The decrypted message as a BigInteger.
     */
    private BigInteger decrypt(BigInteger exponent, BigInteger modulus, BigInteger cipherMsg) {
        return cipherMsg.modPow(exponent, modulus);
    }

    /**
     * Converts a JSON value to a Java object.
     *
     * @param json The JSON value to convert.
     * @return The converted Java object.
     * @throws JSONException If the conversion fails.
     */
    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else {
            return json;
        }
    }

    /**
     * Decodes a Base64 encoded and XOR encrypted key string.
     *
     * The key is Base64 decoded, each byte is XORed with 0x55, and the result
     * is Base64 decoded again.
     *
     * @param key The Base64 encoded and encrypted key string.
     *
     * @return The decoded and decrypted key as a String.
     */
    private String getDecodedKey(String key) {
        byte[] fromBase64 = new String(Base64.decode(key, Base64.DEFAULT)).getBytes();
        for(int i=0, length = fromBase64.length; i<length; i++) {
            fromBase64[i] = (byte) ((0xff&fromBase64[i]) ^ 0x55);
        }
        String rivestKey = new String(fromBase64);
        return new String(Base64.decode(rivestKey, Base64.DEFAULT));
    }

    /**
     * Gets the default instance of {@link KeyBundleLoader}.
     * <p>
     * The instance is lazily initialized and remains unchanged even if the activity changes.
     * It will not be updated with a new activity instance.
     * </p>
     *
     * @param activity The activity used for loading key bundle configuration.
     * @return The default instance of {@link KeyBundleLoader}.
     */
    static synchronized KeyBundleLoader getDefaultInstance(Activity activity) {
        if (defaultInstance == null) {
            defaultInstance = new KeyBundleLoader(activity);
        }
        return defaultInstance;
    }

    /**
     * Builds a key by XORing the two strings character by character,
     * up to the length of the shorter one.
     *
     * @param str1 The first string.
     * @param str2 The second string.
     *
     * @return The generated key as a String.
     */
    private String getRivestKey(String str1, String str2){
        StringBuilder buildRivest = new StringBuilder();
        for(int i=0; i < str1.length(); i++) {
            char[] charArray1 = str1.toCharArray();
            char[] charArray2 = str2.toCharArray();
            if(i == charArray2.length) {
                break;
            }

            char result = (char) (charArray1[i] ^ charArray2[i]);
            buildRivest.append(result);
        }
        return buildRivest.toString();
    }

    private String loadJsonAsset(Activity activity) {
        String json = null;
        try {
            String location = "AndroidKeyBundle";
            InputStream is = activity.getAssets().open(location);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");

            is.close();
        } catch (IOException ex) {
            NXLog.e(String.format("(%s) file is not found.",
                    "AndroidKeyBundle"));
            return null;
        }
        return json;
    }
    /**
     * Loads the key bundle file from assets and parses it as a JSON object.
     *
     * @param activity The activity used for loading assets.
     * @return {@code true} if the key bundle was successfully loaded; {@code false} otherwise.
     */
    private boolean loadKeyBundle(Activity activity) {
        boolean loadResult = true;
        try {
            String str = loadJsonAsset(activity);
            jsonObj = new JSONObject(str);
            if(jsonObj != null) {
                Log.i("NXAds", String.format("NXAds SDK Version : %s\n" +
                                "NXAds KeyBundle Information - Name: %s, version: %s, date: %s",
                        "29",
                        getEventIdForTrackEvent("INFO", "NAME"),
                        getEventIdForTrackEvent("INFO", "VERSION"),
                        getEventIdForTrackEvent("INFO", "DATE")
                ));
                NXLog.d(jsonObj.toString(2));
            } else {
                loadResult = false;
            }

        } catch (Exception e) {
            loadResult = false;
            NXLog.e(String.format("Error when keyBundle file loading. (%s)",
                    "loadKeyBundle"));
        }

        return loadResult;
    }

    /**
     * Converts a {@link JSONObject} to a {@link Map}.
     *
     * @param object The JSON object to convert.
     * @return A map representing the JSON object.
     * @throws JSONException If an error occurs during conversion.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = fromJson(object.get(key));
            map.put(key, value);
        }
        return map;
    }

    /**
     * Writes the event key to shared preferences to prevent duplicate entries.
     *
     * @param activity The activity context used for accessing shared preferences.
     * @param eventKey The key to be written to shared preferences.
     */
    private void writeDuplication(Context activity, String eventKey) {
        SharedPreferences pref = activity.getSharedPreferences("NXADS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(eventKey, true);
        editor.commit();
    }

    /**
     * Checks if the event can be run based on its key and KeyBundle configuration.
     *
     * @param context The context used for checking event duplication.
     * @param eventKey The key of the event to check.
     * @param token The token associated with the event.
     * @return {@code true} if the event can be tracked; {@code false} otherwise.
     */
    boolean checkEventRunnable(Context context, String eventKey, String token) {
        boolean returnVal = true;
        String flag = getEventIdForTrackEvent("REPEAT", eventKey);
        boolean isRepeatable = Boolean.valueOf(flag);

        if(!isRepeatable) {
            if(checkDuplication(context, String.format("%s(%s)", token, eventKey))) {
                NXLog.w(String.format("%s event is not allowed duplication.",
                        String.format("%s(%s)", token, eventKey)));
                returnVal = false;
            } else {
                writeDuplication(context, String.format("%s(%s)", token, eventKey));
            }
        }
        return returnVal;
    }

    /**
     * Retrieves app information such as app id, random1, random2, random3, random4
     * from KeyBundle config.
     *
     * @return A list of app information values, decrypted and stored as a list of {@link Long}.
     */
    List<Long> getAppInfo() {
        String tmp = null;
        List<Long> appInfo = null;

        try {
            if (jsonObj != null) {   // Check if the jsonObj is null
                if (jsonObj.has("ADJUST")) {
                    appInfo = new ArrayList<>();
                    JSONObject jsonObject = jsonObj.getJSONObject("ADJUST");
                    String str1 = getDecodedKey("");
                    String str2 = getDecodedKey("");
                    String str3 = getDecodedKey("");
                    String str4 = getDecodedKey("");

                    String dStr1 = getRivestKey(str1, str2);
                    String dStr2 = getRivestKey(str3, str4);

                    BigInteger D = new BigInteger(dStr1);
                    BigInteger N = new BigInteger(dStr2);

                    if (jsonObject.has("APPS_0")) {
                        tmp = jsonObject.getString("APPS_0");
                        appInfo.add(Long.parseLong(tmp));

                        if (jsonObject.has("APPS_1")) {
                            BigInteger cipherMsg = new BigInteger(jsonObject.getString("APPS_1"));
                            BigInteger dec = decrypt(D, N, cipherMsg);
                            tmp = new String(dec.toByteArray());
                            appInfo.add(Long.parseLong(tmp));

                            if (jsonObject.has("APPS_2")) {
                                cipherMsg = new BigInteger(jsonObject.getString("APPS_2"));
                                dec = decrypt(D, N, cipherMsg);
                                tmp = new String(dec.toByteArray());
                                appInfo.add(Long.parseLong(tmp));

                                if (jsonObject.has("APPS_3")) {
                                    cipherMsg = new BigInteger(jsonObject.getString("APPS_3"));
                                    dec = decrypt(D, N, cipherMsg);
                                    tmp = new String(dec.toByteArray());
                                    appInfo.add(Long.parseLong(tmp));

                                    if (jsonObject.has("APPS_4")) {
                                        cipherMsg = new BigInteger(jsonObject.getString("APPS_4"));
                                        dec = decrypt(D, N, cipherMsg);
                                        tmp = new String(dec.toByteArray());
                                        appInfo.add(Long.parseLong(tmp));
                                    } else {
                                        appInfo = null;
                                    }
                                } else {
                                    appInfo = null;
                                }
                            } else {
                                appInfo = null;
                            }
                        } else {
                            appInfo = null;
                        }
                    } else {
                        appInfo = null;
                    }
                }
            }
        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
            appInfo = null;
        }

        return appInfo;
    }

    /**
     * Retrieves the Conversion ID (CID) for AdWords tracking.
     *
     * @return The AdWords CID, or {@code null} if not found.
     */
    String getCIDForTrackEvent() {
        String cid = null;

        try {
            if (jsonObj != null) {   // Check if the jsonObj is null
                if (jsonObj.has("ADWORDS")) {
                    JSONObject jsonObject = jsonObj.getJSONObject("ADWORDS");
                    if (jsonObject.has("CID")) {
                        // If the key exists in the JSON data, the corresponding value can be got.
                        cid = jsonObject.getString("CID");
                    } else {
                        NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.",
                                "CID",
                                "ADWORDS"));
                    }
                } else {
                    NXLog.e(String.format("Error when loading (%s) jsonObject.", "ADWORDS"));
                }
            } else {
                NXLog.e("Error because keyBundle jsonObject is null.");
            }
        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
        }
        return cid;
    }

    /**
     * Get the event ID for tracking based on the specified event and key.
     *
     * @param event The event name.
     * @param key The key for the event ID.
     * @return The event ID, or {@code null} if not found.
     */
    String getEventIdForTrackEvent(String event, String key) {
        String result = null;
        try {
            if (jsonObj != null) {   // Check if the jsonObj is null
                if (jsonObj.has(event)) {
                    JSONObject trackObject = jsonObj.getJSONObject(event);
                    if (event.equals("REPEAT")) {
                        if (trackObject.has(key)) {
                            // If the key exists in the JSON data, the corresponding value can be retrieved.
                            result = trackObject.getString(key);
                        } else {
                            result = "false";
                        }
                    } else {
                        if (trackObject.has(key)) {
                            // If the key exists in the JSON data, the corresponding value can be got.
                            result = trackObject.getString(key);
                        } else {
                            NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.",
                                    key,
                                    event));
                        }
                    }
                } else {
                    NXLog.e(String.format("Error when loading (%s) jsonObject.", event));
                }
            } else {
                NXLog.e("Error because keyBundle jsonObject is null.");
            }
        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Retrieves the JSON data as a map.
     *
     * @return A map representing the JSON data, or {@code null} if an error occurs.
     */
    Map getJsonKeyMap() {
        if(jsonObj != null) {
            try {
                return toMap(jsonObj);
            } catch (JSONException ex) {
                NXLog.e("JSONException");
            }
        }
        return null;
    }

    /**
     * Checks if a specific SDK feature is enabled based on the provided event key.
     *
     * @param key The key for the SDK feature.
     * @return {@code true} if the feature is enabled; {@code false} otherwise.
     */
    boolean isSDKUse(String key) {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", key));
    }

    /**
     * Checks whether to use Adjust for tracking.
     *
     * @return {@code true} if Adjust is enabled; {@code false} otherwise.
     */
    boolean isUseAdjust() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADJUST"));
    }

    /**
     * Checks whether to use AdWords for tracking.
     *
     * @return {@code true} if AdWords is enabled; {@code false} otherwise.
     */
    boolean isUseAdwords() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADWORDS"));
    }

    /**
     * Checks whether to use Facebook SDK for tracking.
     *
     * @return {@code true} if Facebook SDK is enabled; {@code false} otherwise.
     */
    boolean isUseFacebook() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEFACEBOOK"));
    }

    /**
     * Checks whether to use TnK SDK for tracking.
     *
     * @return {@code true} if TnK SDK is enabled; {@code false} otherwise.
     */
    boolean isUseTnk() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USETNK"));
    }
}

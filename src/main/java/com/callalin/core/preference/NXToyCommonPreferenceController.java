/*
 * Keeps one service's SDK settings in a private SharedPreferences file and exposes them through
 * typed getters and setters on a lazily created singleton. initialize must run before any other
 * call. It opens the file named after the service id and fills in a random uuid, plus the device's
 * default country and locale, when they are missing. It also stores the Android ID as uuid2, sets
 * the in-memory device model and OS code, and records the file name in the default preferences.
 * Stored settings are committed synchronously and read back with a fixed default when absent;
 * device model and OS exist only in fields.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NXToyCommonPreferenceController {
    /**
     * Key in the app's default SharedPreferences under which initialize collects the names of the
     * files this controller has opened.
     */
    public static final String KEY_SET_NAME = "NXPCommonPrefKeySetName";
    /**
     * Prefix of the per-service file name; initialize appends a dot and the service id, so service
     * id 123 gives "NPACommon.123".
     */
    private static final String PREF_NAME = "NPACommon";
    /**
     * Null until initialize runs, so any getter or setter that touches it before then throws
     * NullPointerException.
     */
    private SharedPreferences preference;
    private static NXToyCommonPreferenceController instance;
    /**
     * Read from Settings.Secure on each initialize and kept only in memory; a copy is also
     * persisted as uuid2.
     */
    private String androidID;
    private String deviceModel;
    private String os;

    /**
     * When this hook's finalize runs, it drops the singleton so that the next getInstance builds a
     * new controller, which needs initialize again before use.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXToyCommonPreferenceController() {
    }

    public static NXToyCommonPreferenceController getInstance() {

        // Double-checked creation: the unlocked check skips locking once the instance exists, and
        // the check inside the lock stops two threads from both constructing it.
        if(instance == null) {
            synchronized (NXToySessionManager.class){
                if(instance == null) {
                    instance = new NXToyCommonPreferenceController();
                }
            }
        }

        return instance;
    }

    /**
     * May be called again; each call reopens the same file for the current service id and
     * refreshes androidID, uuid2, deviceModel and os, while stored uuid, country and locale are
     * kept.
     */
    public void initialize(Context context) {
        // Shared Preference 연동
        String fileName = PREF_NAME + '.' + NXPApplicationConfigManager.getInstance().getServiceId();
        preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String uuid = preference.getString("uuid", "");
        // Only an empty or missing uuid is replaced, so the random id made on first run survives
        // later launches until the file is cleared.
        if (!NXStringUtil.isNotNull(uuid))
        {
            setUUID(UUID.randomUUID().toString());
        }

        ToyLog.d("Set uuid : " + uuid);

        // A device whose default locale is Korean in Korea stores "KR" here; an empty device
        // country leaves the stored value empty, so the next initialize tries again.
        if(getCountry().equals("")){
            setCountry(Locale.getDefault().getCountry());
        }

        ToyLog.d("Set default country : " + getCountry());

        if(getLocale().equals("")){
            // Locale.toString joins language and country, giving values such as "ko_KR".
            setLocale(Locale.getDefault().toString());
        }

        ToyLog.d("Set default locale : " + getLocale());

        // Overwrites uuid2 on every initialize, so it always matches the current Android ID.
        setUUID2(androidID);

        deviceModel = Build.MODEL;
        // Fixed code for Android; setOs can replace it, but only until the next initialize.
        os = "A"; // Android

        // Add preference file to default shared preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Records this service's file name under KEY_SET_NAME in the app's default preferences.
        // The set has no duplicates, so calling initialize again leaves it unchanged. This write
        // uses apply, which is asynchronous, while every other write here uses commit. The stored
        // set is copied, since the one getStringSet returns must not be changed.
        Set<String> prefNames = new HashSet<String>(sharedPreferences.getStringSet(KEY_SET_NAME, new HashSet<String>()));
        prefNames.add(fileName);
        sharedPreferences.edit().putStringSet(KEY_SET_NAME, prefNames).apply();
    }

    /**
     * Hands out a new editor for each write; the lock covers only creating the editor, and the
     * caller commits after the lock is released.
     */
    private SharedPreferences.Editor getEditor(){
        synchronized (NXToyCommonPreferenceController.class){
            return preference.edit();
        }
    }

    /**
     *
     * @return String androidID
     */
    public String getAndroidID() {
        return androidID;
    }

    /**
     * UUID 반환
     * @return String uuid
     */
    public String getUUID() {
        // Uses the same class lock as getEditor, so reading and generating a uuid cannot
        // interleave with another getUUID; the nested lock taken by setUUID is reentrant.
        synchronized (NXToyCommonPreferenceController.class) {
            String returnValue = preference.getString("uuid", "");

            // Covers removeAll, or a read before initialize has stored one: a new random uuid is
            // made and persisted, so later calls return the same value.
            if(!NXStringUtil.isNotNull(returnValue)) {
                ToyLog.d("UUID not exist. get uuid from storage.");
                returnValue = UUID.randomUUID().toString();
                ToyLog.d("MakeUUID : " + returnValue);

                setUUID(returnValue);
            }

            return returnValue;
        }
    }

    /**
     * UUID 설정
     * @param uuid
     */
    public void setUUID(String uuid) { getEditor().putString("uuid", uuid).commit(); }

    /**
     * UUID2 반환
     * @return String uuid2
     */
    public String getUUID2() {
        // Returns "" until initialize has stored the Android ID.
        return preference.getString("uuid2", "");
    }


    public void setUUID2(String uuid2)
    {
        getEditor().putString("uuid2", uuid2).commit();
    }

    /**
     * App Id 세팅
     * @param appId
     */
    public void setAppId(String appId){
        getEditor().putString("appId", appId).commit();
    }

    /**
     * App Id 반환
     * @return String appId
     */
    public String getAppId(){
        return preference.getString("appId", "");
    }

    /**
     * Changes only the in-memory value; nothing is persisted and initialize resets it to
     * Build.MODEL.
     */
    public void setDeviceModel(String model) {

        deviceModel = model;
    }

    public String getDeviceModel() {

        return deviceModel;
    }

    public void setOs(String osVersion) {

        os = osVersion;
    }

    public String getOs() {

        return os;
    }

    public void setCountry(String country){
        getEditor().putString("country", country).commit();
    }

    /**
     * 서버에서 내려주는 텀즈 갱신 유무
     * @param termsAgree
     */
    public void setIsTermsOfAgree(boolean termsAgree){
        getEditor().putBoolean("isTermsOfAgree", termsAgree).commit();
    }

    public void setTermsApiVer(int ver) {
        getEditor().putInt("termsApiVer", ver).commit();
    }

    public void setPolicyApiVer(int ver) {
        getEditor().putInt("policyApiVer", ver).commit();
    }

    /**
     * 푸시 동의 / 거부 저장
     * @param agree
     */
    public void setPushAgree(int agree){
        getEditor().putInt("pushAgree", agree).commit();
    }

    public int getPushAgree(){
        return preference.getInt("pushAgree", 0);
    }

    public void setPushPolicies(String pushPolicies){
        getEditor().putString("nxpPushPolicies", pushPolicies).commit();
    }

    public String getPushPolicies(){
        return preference.getString("nxpPushPolicies", "");
    }

    public void setLocale(String locale){
        getEditor().putString("locale", locale).commit();
    }

    /**
     * 서버에서 내려주는 추가 텀즈 동의 여부 설정
     * @param agree
     */
    public void setAdditionalTermsAgree(String agree){
        getEditor().putString("additionalTermsAgree", agree).commit();
    }

    /**
     * 로케일 반환
     * @return String locale
     */
    public String getLocale(){
        return preference.getString("locale", "");
    }

    public void setServiceClientId(String serviceClientId)
    {
        // A null id is ignored, so the previously stored value stays in place.
        if(serviceClientId != null)
            getEditor().putString("serviceClientId", serviceClientId).commit();
    }

    public String getServiceClientId()
    {
        return preference.getString("serviceClientId", "");
    }

    /**
     * 서버에서 내려주는 텀즈 동의 여부 읽기
     * @return boolean isTermsOfAgree
     */
    public boolean getIsTermsOfAgree(){
        return preference.getBoolean("isTermsOfAgree", false);
    }

    /**
     * 서버에서 내려주는 텀즈 확인
     * @return int apiVer
     */
    public int getTermsApiVer(){
        // Defaults to 1 when the server has never set a terms API version; getPolicyApiVer uses
        // the same default.
        return preference.getInt("termsApiVer", 1);
    }

    public int getPolicyApiVer(){
        return preference.getInt("policyApiVer", 1);
    }

    /**
     * 서버에서 내려주는 추가 텀즈 동의 여부
     * @return String additionalTermsAgree
     */
    public String getAdditionalTermsAgree(){
        return preference.getString("additionalTermsAgree", "");
    }

    public void setSaveTerms(String terms) {getEditor().putString("saveTerms", terms).commit();}

    public String getSaveTerms() {
        return preference.getString("saveTerms", "");
    }

    public String getCountry(){
        return preference.getString("country", "");
    }

    public void setInitCountryFlag(String country){
        getEditor().putString("userCountry", country).commit();
    }

    public String getInitCountryFlag(){
        return preference.getString("userCountry", "");
    }

    public void setMCC(String mcc){
        getEditor().putString("mcc", mcc).commit();
    }

    public void setMNC(String mnc){
        getEditor().putString("mnc", mnc).commit();
    }

    public void setCarrierName(String carrierName){
        getEditor().putString("carrierName", carrierName).commit();
    }

    public String getMCC(){
        // Missing MCC and MNC read back as the string "0", not as an empty string.
        return preference.getString("mcc", "0");
    }

    public String getMNC(){
        return preference.getString("mnc", "0");
    }

    public String getCarrierName(){
        return preference.getString("carrierName", "");
    }

    public void setAppVersionCode(int appVersionCode){
        getEditor().putInt("appVersionCode", appVersionCode).commit();
    }

    /**
     * 앱 버전결과 읽기
     * @return int appVersionCode
     */
    public int getAppVersionCode(){
        // -1 means no version code has been stored yet.
        return preference.getInt("appVersionCode", -1);
    }

    @Deprecated
    public void setLanguage(String language){
        getEditor().putString("language", language).commit();
    }

    @Deprecated
    public String getLanguage(){
        return preference.getString("language", "");
    }

    public void setCustomerService(String customerService){
        getEditor().putString("customerService", customerService).commit();
    }

    public String getCustomerService(){
        return preference.getString("customerService", "");
    }

    public void setServiceTitle(String serviceTitle){
        getEditor().putString("serviceTitle", serviceTitle).commit();
    }

    public String getServiceTitle(){
        return preference.getString("serviceTitle", "");
    }

    public void setNxkATL(String atl){
        // A numeric string is stored as an int, so "3" becomes 3; a value NXStringUtil.isNotNull
        // rejects stores -1, the same as the read default, and a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        if(NXStringUtil.isNotNull(atl)){
            getEditor().putInt("nxkATL", Integer.parseInt(atl)).commit();
        }else{
            getEditor().putInt("nxkATL", -1).commit();
        }
    }

    public int getNxkATL(){
        return preference.getInt("nxkATL", -1);
    }

    public void setEndingBanner(String isShow){
        getEditor().putString("endingBanner", isShow).commit();
    }

    public String getEndingBanner(){
        return preference.getString("endingBanner", "");
    }

    public void setAdvertisingId(String advId){
        getEditor().putString("advertisingId", advId).commit();
    }

    public String getAdvertisingId(){
        return preference.getString("advertisingId", "");
    }

    public void setLoginUIType(String type){
        getEditor().putString("loginUIType", type).commit();
    }

    public String getLoginUIType(){
        return preference.getString("loginUIType", "");
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value){
        getEditor().putInt("googleSignInInsteadOfGcidLogin", value).commit();
    }

    public int getGoogleSignInInsteadOfGcidLogin(){
        return preference.getInt("googleSignInInsteadOfGcidLogin", 0);
    }

    public void setOfferwall(String offerwall){
        getEditor().putString("offerwall", offerwall).commit();
    }

    public String getOfferwall(){
        return preference.getString("offerwall", "");
    }

    public void setHasPhoneNumberFlag(long memberNo, boolean flag){
        // One flag per member, keyed by appending the number: member 42 uses
        // "hasPhoneNumberFlag42".
        getEditor().putBoolean("hasPhoneNumberFlag" + memberNo, flag).commit();
    }

    /**
     * Removes the flag for every member by prefix match; "isInitializedHasPhoneNumberFlag" starts
     * with "is", so it is kept. Each key is removed with its own commit.
     */
    public void removeHasPhoneNumberFlag(){
        Map<String, ?> prefKeys = preference.getAll();
        for(Map.Entry<String, ?> prefKey : prefKeys.entrySet()){
            String key = prefKey.getKey();
            if((key == null || key.isEmpty()))
                continue;

            if(key.startsWith("hasPhoneNumberFlag"))
                preference.edit().remove(key).commit();
        }
    }

    public boolean getHasPhoneNumberFlag(long memberNo){
        // An absent flag reads as true, so a member with no stored flag is treated as having a
        // phone number.
        return preference.getBoolean("hasPhoneNumberFlag" + memberNo, true);
    }

    public void setPhoneNumberSaveTime(long time) {
        getEditor().putLong("phoneNumberSaveTime", time).commit();
    }

    public long getPhoneNumberSaveTime(){
        return preference.getLong("phoneNumberSaveTime", 0L);
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        getEditor().putBoolean("isInitializedHasPhoneNumberFlag", true).commit();
    }

    public boolean getIsInitializedHasPhoneNumberFlag(){
        return preference.getBoolean("isInitializedHasPhoneNumberFlag", false);
    }

    /**
     * Parses optionUseMemberships as a JSON integer array, so "[1,2]" yields [1, 2]. If the result
     * is null or empty, including the default "[]", it parses useMemberships instead when that is
     * not empty. The result can therefore still be null or empty.
     */
    public List<Integer> getDefaultLoginTypeList() {

        String optionUseMembership = getOptionUseMemberships();
        ToyLog.d("Option Membership : " + optionUseMembership);
        Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
        List<Integer> typeList = NXJsonUtil.fromObject(optionUseMembership, type);
        ToyLog.d("Use Membership List : " + typeList);

        if(typeList == null || typeList.size() < 1) {

            //비정상적인 키값이 들어온 경우 useMemberships 바라본다
            String useMemberships = getUseMemberships();
            if (NXStringUtil.isNotNull(useMemberships)) {
                typeList = NXJsonUtil.fromObject(useMemberships, type);
            }
        }

        return typeList;
    }

    public void setUseGCID(boolean use){
        getEditor().putBoolean("useGcid", use).commit();
    }

    public boolean getUseGCID(){
        return preference.getBoolean("useGcid", false);
    }

    public void setNotShowDateForBanner(int serviceId, String date){
        // Keyed per service id, so service 5 uses "banner_5"; showtoday dates use the same pattern
        // with the "showtoday_" prefix.
        getEditor().putString("banner_" + serviceId, date).commit();
    }

    public String getNotShowDateForBanner(int serviceId){
        return preference.getString("banner_" + serviceId, "");
    }

    public void setNotShowDateForShowToday(int serviceId, String date){
        getEditor().putString("showtoday_" + serviceId, date).commit();
    }

    public String getNotShowDateForShowToday(int serviceId){
        return preference.getString("showtoday_" + serviceId, "");
    }

    public void setUseMemberships(String value){
        getEditor().putString("useMemberships", value).commit();
    }

    public void setOptionUseMemberships(String value){
        getEditor().putString("optionUseMemberships", value).commit();
    }

    public String getOptionUseMemberships(){
        // Defaults to an empty JSON array so that getDefaultLoginTypeList always has parseable
        // input.
        return preference.getString("optionUseMemberships", "[]");
    }

    public String getUseMemberships(){
        return preference.getString("useMemberships", "");
    }

    public void setUseNgsm(int use){
        getEditor().putInt("useNgsm", use).commit();
    }

    public int getUseNgsm() { return preference.getInt("useNgsm", 0); }

    public void setMaintenanceEnterToyResultInfo(NXToyMaintenanceEnterToyResultInfo maintenanceEnterToyResultInfo){
        // Stored as the JSON form produced by NXJsonUtil, under the class name as its key.
        getEditor().putString("NXToyMaintenanceEnterToyResultInfo" , NXJsonUtil.toJsonString(maintenanceEnterToyResultInfo)).commit();
    }

    public NXToyMaintenanceEnterToyResultInfo getMaintenanceEnterToyResultInfo(){
        // When nothing is stored, "{}" is parsed, so the result comes from an empty JSON object
        // rather than saved data.
        return NXJsonUtil.fromObject(preference.getString("NXToyMaintenanceEnterToyResultInfo" , "{}"), NXToyMaintenanceEnterToyResultInfo.class);
    }

    public void removeMaintenanceEnterToyResultInfo(){
        getEditor().remove("NXToyMaintenanceEnterToyResultInfo").commit();
    }

    public void removeAll() {
        // Wipes every key in this service's file, including uuid, country and locale; getUUID then
        // creates a new uuid, and country and locale stay empty until the next initialize.
        getEditor().clear().commit();
    }

    public void setIsDebugMode(boolean debugMode){
        getEditor().putBoolean("isDebugMode", debugMode).commit();
    }

    public boolean getIsDebugMode() {
        return preference.getBoolean("isDebugMode", false);
    }

    /**
     * Exposes the underlying preferences; this is null before initialize.
     */
    public SharedPreferences getPreference() {
        return preference;
    }

    public void setBasePlate(String appId,String basePlate)
    {
        // One base plate per app id, stored under "basePlate_" followed by the id.
        getEditor().putString("basePlate_"+appId,basePlate).commit();
    }

    public String getBasePlate(String appId)
    {
       return preference.getString("basePlate_"+appId,"");
    }

    public void setUseTPA(boolean useTPA) { getEditor().putBoolean("useTPA", useTPA).commit(); }

    /**
     * Defaults to true when the flag has never been set.
     */
    public boolean useTPA() { return preference.getBoolean("useTPA", true); }


    @Override
    public String toString()
    {
        // LinkedHashMap keeps insertion order, so the fallback JSON lists androidID, deviceModel
        // and os in that order.
        Map<String, Object> additional = new LinkedHashMap<>();
        additional.put("androidID", androidID);
        additional.put("deviceModel", deviceModel);
        additional.put("os", os);

        // After initialize it dumps every stored entry as JSON; before then it falls back to the
        // three in-memory device fields.
        return preference != null && preference.getAll() != null ? NXJsonUtil.toJsonString(preference.getAll()) : NXJsonUtil.toJsonString(additional);
    }
}

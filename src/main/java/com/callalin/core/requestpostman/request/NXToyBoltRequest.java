/*
 * Builds HTTP requests for the Bolt server from the app config: the constructor sets the base URL
 * and sets both crypto types to NONE, and subclasses then call setMessageBody to turn a parameter
 * map into encrypted JSON and setRequestHeader to fill the header map. The header carries the
 * session npsn, a hex string of an encrypted JSON bundle of device and app values under npparams,
 * locale, country, two UUIDs, a charset and an HMAC-SHA256 hex of the advertising id. encryptType
 * is used by both steps, while cryptoKey is used only by the body, so the setters must run before
 * these two calls to change their output.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link NXToyBoltRequest} 클래스는 Bolt Server에 대한 기본적인 Request 클래스로<br/>
 * Protocol이 Http이며, Json 포멧으로 데이터를 request한다.<br/><br/>
 * NXToyBoltRequest 상속하여 Bolt로 Request 할 수 있는 서브 클래스를 만들 수 있다.
 */
public class NXToyBoltRequest extends NXToyRequest {

    /**
     * Several of these names are keys inside the encrypted npparams JSON rather than header names;
     * only npsn, npparams, acceptLanguage, acceptCountry, uuid, uuid2, charset and gaid go into
     * the header map directly.
     */
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String APP_VERSION_CODE_HEADER_FIELD_NAME = "appVersionNumber";
    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    /**
     * HMAC key for hashing the advertising id into the gaid header.
     */
    private static final String GAID_ENCODING_KEY = "NexonUser";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";

    /**
     * Body encryption key; a value below 1, including the default 0, makes setMessageBody use the
     * current session's npsn instead, and the npparams header ignores this field.
     */
    protected long cryptoKey;
    /**
     * Used both for the request body and for the npparams header value.
     */
    protected NXToyCryptoType encryptType;
    /**
     * This class only stores and returns this value.
     */
    protected NXToyCryptoType decryptType;

    /**
     * {@link NXToyBoltRequest} 클래스의 생성자 함수이다.<br/>
     */
    public NXToyBoltRequest() {
        // Only the server base URL is set here; subclasses append their path with
        // addPathToHttpURL.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
        // Both types stay NONE until the setters are called.
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    @SuppressWarnings("WeakerAccess")
    public long getCryptoKey() {
        return cryptoKey;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    /**
     * Request/Response의 body Encryption/Decryption에 사용할 Key 값을 설정한다.
     *
     * @param cryptoKey Encryption/Decryption key 값
     */
    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    /**
     * Response Body에 대한 Decryption Type을 설정한다. {@see {@link NXToyCryptoType}}
     *
     * @param decryptType 원하는 Decryption Type {@see {@link NXToyCryptoType}}
     */
    @SuppressWarnings("unused")
    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    /**
     * Request Body에 대한 Encryption Type을 설정한다. {@see {@link NXToyCryptoType}}
     *
     * @param encryptType 원하는 Encryption Type {@see {@link NXToyCryptoType}}
     */
    @SuppressWarnings("unused")
    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Request Message Body를 encrypt한다.
     * @param bodyArguments  {@link Map}{@literal <String, Object>} 형식으로 파라미터에 대한 정보를 알려준다.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        ToyLog.d("BodyArguments", "bodyArgs", bodyArguments);

        // For example, with cryptoKey 0 and a session npsn of 12345 the key is 12345, and with
        // cryptoKey 7 it is 7.
        long key = this.cryptoKey < 1 ? NXToySessionManager.getInstance().getSession().getNpsn() : this.cryptoKey;
        // getBytes without an argument uses the platform default charset.
        byte[] json = NXJsonUtil.toJsonString(bodyArguments).getBytes();

        final NXCrypto cryptoModule = new NXCrypto();
        byte[] bodyData = cryptoModule.encrypt(json, this.encryptType, key);

        // The byte[] argument selects the parent's raw setter, not this Map overload.
        super.setMessageBody(bodyData);
    }

    /**
     * Bolt 통신을 위한 RequestHeader 설정에 사용되는 Default 구현부이다.<br/>
     * 설정에 사용되는 {@link NXToySession}이 필요한데, {@link NXToySessionManager#getSession()}를
     * 이용하도록 구현되어있다. 특정 NXToySession값을 이용하려는 경우 {@link NXToyBoltRequest#setRequestHeader(NXToySession)}를 사용하면 된다.
     */
    protected void setRequestHeader() {
        // Passing null makes the other overload read the manager's current session.
        setRequestHeader(null);
    }

    /**
     * 특정 {@link NXToySession}으로 Bolt 통신을 위한 RequestHeader를 설정한다.<br/>
     *
     * @param session 요청할 대상의 {@link NXToySession}을 넘겨준다.
     */
    public void setRequestHeader(NXToySession session) {
        // An explicit session only replaces the npsn and nptoken sources; the service id below
        // still comes from the manager's session.
        NXToySession targetSession = session == null ? NXToySessionManager.getInstance().getSession() : session;
        Map<String, String> headerArguments = new HashMap<>();

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // The npsn is sent as a decimal string, for example 98765 becomes "98765".
        headerArguments.put(NPSN_HEADER_FIELD_NAME, Long.toString(targetSession.getNpsn()));

        //npparams
        Map<String, Object> npParamArguments = new HashMap<>();
        npParamArguments.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.10");
        npParamArguments.put(OS_TYPE_HEADER_FIELD_NAME, commonPreferenceController.getOs());
        // Read from the manager's session, not targetSession, so a request built for another
        // session still carries the current service id.
        npParamArguments.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npParamArguments.put(NPTOKEN_HEADER_FIELD_NAME, targetSession.getNptoken());
        npParamArguments.put(APP_VERSION_CODE_HEADER_FIELD_NAME, commonPreferenceController.getAppVersionCode());
        npParamArguments.put(APP_ID_HEADER_FIELD_NAME, commonPreferenceController.getAppId());
        npParamArguments.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npParamArguments.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, commonPreferenceController.getAdvertisingId());
        npParamArguments.put(MNC_HEADER_FIELD_NAME, commonPreferenceController.getMNC());
        npParamArguments.put(MCC_HEADER_FIELD_NAME, commonPreferenceController.getMCC());
        npParamArguments.put(MODEL_HEADER_FIELD_NAME, commonPreferenceController.getDeviceModel());
        npParamArguments.put(CARRIER_NAME_HEADER_FIELD_NAME, commonPreferenceController.getCarrierName());
        // The whole map is serialized once and then encrypted as a single value.
        String npParamArgumentsJsonString = NXJsonUtil.toJsonString(npParamArguments);
        // npToken이 로그에 남지 않도록 key 목록만 출력한다.
        ToyLog.d("NPParams header keys : " + npParamArguments.keySet());
        try {
            NXCrypto crypto = new NXCrypto();

            byte[] paramData = npParamArgumentsJsonString.getBytes();
            // The key is the target session's npsn, whatever cryptoKey holds, so the header and
            // the body can use different keys.
            byte[] npparams = crypto.encrypt(paramData, this.encryptType, targetSession.getNpsn());
            // The encrypted bytes become hex text so they fit in a string header value.
            String npparamsValue = NXByteUtil.bytesToHexString(npparams);

            headerArguments.put(NPPARAMS_HEADER_FIELD_NAME, npparamsValue);
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        headerArguments.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreferenceController.getLocale());
        headerArguments.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreferenceController.getCountry());
        headerArguments.put(UUID_HEADER_FIELD_NAME, commonPreferenceController.getUUID());
        headerArguments.put(UUID2_HEADER_FIELD_NAME, commonPreferenceController.getUUID2());

        headerArguments.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
        String gaid = commonPreferenceController.getAdvertisingId();
        // An empty advertising id skips hashing and is sent as an empty gaid value.
        if(!gaid.isEmpty()) {
            try {
                // If hashing throws, gaid keeps the unhashed advertising id.
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        headerArguments.put(GAID_HEADER_FIELD_NAME, gaid);

        ToyLog.d("Set message header : " + headerArguments);
        // Entries are copied into the parent's header map, replacing any earlier value under the
        // same key.
        super.putMessageHeader(headerArguments);
    }
}

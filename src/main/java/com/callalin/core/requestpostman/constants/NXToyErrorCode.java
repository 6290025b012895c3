/*
 * Gives each error a fixed int code. 0 means success and -1 means unknown, SDK-side codes sit at
 * 90100–90107, and account codes sit in the 2000s.
 */
package com.callalin.core.requestpostman.constants;

/**
 * SDK와 서버가 돌려주는 에러 코드.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    UNKNOWN(-1),
    INVALID_ARGS(90100),
    NETWORK_ERROR(90101),
    SERVER_RESPONSE_ERROR(90102),
    LOGIN_USER_CANCELED(90103),
    GOOGLE_LOGIN_USER_CANCEL(90104),
    FACEBOOK_USER_CANCEL(90105),
    NAVERCHN_LOGIN_USER_CANCELED(90106),
    NXNET_USER_CANCELED(90107),
    ACCOUNT_NOT_FOUND(2001),
    WRONG_PASSWORD(2002),
    INVALID_SESSION(2003),
    WITHDRAWAL_PROCESSING_BY_THE_USER(2100),
    USING_NPSN_USER_NEED_RESOLVE(2101);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 알 수 없는 코드는 {@link #UNKNOWN}이 된다. null을 돌려주지 않는다.
     */
    public static NXToyErrorCode convertIntErrorCodeToEnumErrorCode(int code) {
        // Linear scan over the constants: 2002 gives WRONG_PASSWORD, and 12345 gives UNKNOWN.
        // UNKNOWN's own code, -1, also maps to UNKNOWN.
        for (NXToyErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }
}

package com.callalin.core.requestpostman.request;

/**
 * 따로 서버가 없는 종류(StoreVerify 등)에 쓰인다. URL은 빈 문자열이다.
 */
public class NXPEmptyServerURL extends NXPServerURL {
    public NXPEmptyServerURL() {
        super(null);
    }

    @Override
    public String getUrl() {
        return "";
    }
}

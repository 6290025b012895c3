/*
 * Base for every result. errorCode 0 means success, and requestTag holds an NXToyRequestTag value,
 * or 0 when it was not set.
 */
package com.callalin.core.requestpostman.result;

/**
 * 모든 요청 결과의 기반 클래스. errorCode가 0이면 성공이다.
 */
public class NXToyResult extends NXClassInfo {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * Starts as a success with empty texts. Gson uses this constructor, so fields missing from the
     * JSON keep these defaults.
     */
    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }
}

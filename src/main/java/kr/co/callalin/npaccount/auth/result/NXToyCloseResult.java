package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 닫힌 화면의 이름(screenName)과 그 화면을 연 요청의 태그(requestTag)를 담는다.
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName;

    public NXToyCloseResult() {
    }
}

package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * SDK 요청의 결과를 받는 리스너.
 */
public interface NPListener {
    void onResult(NXToyResult result);
}

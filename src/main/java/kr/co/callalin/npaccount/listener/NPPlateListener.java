package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 플레이트 화면에서 일어난 일의 결과.
 */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}

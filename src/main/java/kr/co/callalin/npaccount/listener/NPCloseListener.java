package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * SDK 화면이 닫히면 호출된다.
 */
public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}

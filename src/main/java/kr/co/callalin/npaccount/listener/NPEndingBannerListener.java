package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyBannerResult;

/**
 * 종료 배너: 게임을 끝내기로 하면 onExit, 돌아가면 onCancel, 배너를 누르면 onBannerClick.
 */
public interface NPEndingBannerListener {
    void onExit();

    void onCancel();

    void onBannerClick(NXToyBannerResult result);
}

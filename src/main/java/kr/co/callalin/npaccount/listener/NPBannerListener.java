package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyBannerResult;

/**
 * 배너를 누르면 그 배너와 clickType을, 배너를 모두 닫으면 onClose를 받는다.
 */
public interface NPBannerListener {
    void onBannerClick(NXToyBannerResult result);

    void onClose();
}

/*
 * Read-only set of the settings the SDK needs: service, game, store client and analytics ids,
 * Google settings, feature flags, push version and a base URL for each ServerType.
 */
package com.callalin.core.android;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * 애플리케이션 구성 정보(서비스, 게임, 스토어, 푸시, 분석, 구글 설정과 서버 URL).
 */
public interface NXPApplicationConfigInterface {
    enum ServerType {
        Bolt, Push, Store, Page, WebShop, StoreVerify
    }

    String getGameId();

    String getServiceId();

    /**
     * type picks which server's NXPServerURL comes back.
     */
    NXPServerURL getServerURL(ServerType type);

    NXPServerURL.Environment getDefaultServerEnvironment();

    String getStoreClientId();

    int getPushVersion();

    boolean isEnabledStoreDebug();

    boolean isEnabledGuestLoginAlert();

    Object getTag();

    String getAnalyticsServiceID();

    String getAnalyticsRegionHost();

    String getGoogleGameAppId();

    String getGoogleWebClientId();

    boolean isSupportSnsConnectWithGuest();
}

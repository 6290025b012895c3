package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * 외부 계정(Google, Facebook, Naver 등) 인증의 결과.
 */
public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo authenticationInfo);

    void onFailure(int code, String message);
}

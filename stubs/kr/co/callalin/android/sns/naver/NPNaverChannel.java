/*
 * Plugs Naver channel login into NPProviderStandIn; its sign-in info carries the login type,
 * account id and access token.
 */
package kr.co.callalin.android.sns.naver;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPProviderStandIn;

/**
 * Stand-in for Naver channel login (see {@link NPProviderStandIn}).
 */
public class NPNaverChannel extends NPProviderStandIn {
    public static final String SERVICE_NAME = "naverchannel";

    public NPNaverChannel(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeNaverChannel.getValue();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String accountId, String accessToken) {
        return new NXPProviderAuthenticationInfo(getLoginType(), accountId, (String) null, null, null, accessToken);
    }
}

package kr.co.callalin.android.sns.facebook;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPProviderStandIn;

/**
 * Stand-in for Facebook Login (see {@link NPProviderStandIn}); the access token is the business token.
 */
public class NPFacebook extends NPProviderStandIn {
    public static final String SERVICE_NAME = "facebook";

    public NPFacebook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeFaceBook.getValue();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String accountId, String accessToken) {
        return new NXPProviderAuthenticationInfo(getLoginType(), accountId, (String) null, null, accessToken);
    }
}

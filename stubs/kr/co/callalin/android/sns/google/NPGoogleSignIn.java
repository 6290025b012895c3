/*
 * Plugs Google into NPProviderStandIn's sign-in, reporting login type, account id and access
 * token; isAvailable checks only whether the Play services package is installed.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPProviderStandIn;

/**
 * Stand-in for Google Sign-In (see {@link NPProviderStandIn}).
 */
public class NPGoogleSignIn extends NPProviderStandIn {
    public static final String SERVICE_NAME = "google";

    public NPGoogleSignIn(Activity activity) {
        super(activity);
    }

    /**
     * 0 when Google Play services' package is installed, else 1 (missing).
     */
    public static int isAvailable(Activity activity, boolean showResolution) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeGoogle.getValue();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String accountId, String accessToken) {
        return new NXPProviderAuthenticationInfo(getLoginType(), accountId, accessToken);
    }
}

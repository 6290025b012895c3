package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPProviderStandIn;

/**
 * Stand-in for Facebook Login and the Facebook calls NPAccount makes (see
 * {@link NPProviderStandIn}); the access token is the business token. App events go to the
 * {@link AppEventsLogger} stand-in; granted permissions, shared posts and the install's deferred
 * app link are kept in memory.
 */
public class NPFacebook extends NPProviderStandIn {
    public static final String SERVICE_NAME = "facebook";

    private final Set<String> permissions = new LinkedHashSet<>();
    private final List<Bundle> shares = new ArrayList<>();
    private String deferredAppLink = "";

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

    public void activateApp() {
        AppEventsLogger.activateApp((Application) applicationContext);
    }

    public void deactivateApp() {
        AppEventsLogger.deactivateApp((Application) applicationContext);
    }

    public void setIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    /** valueToSum may be null; a purchase has a currency. */
    public void logEvent(String eventName, Double valueToSum, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(applicationContext);
        if (valueToSum == null) {
            logger.logEvent(eventName, parameters);
        } else {
            logger.logEvent(eventName, valueToSum, parameters);
        }
    }

    public void logPurchase(double amount, String currency, Bundle parameters) {
        AppEventsLogger.newLogger(applicationContext).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), parameters);
    }

    /** Grants the permissions when signed in; the answer's "KEY_PERMISSIONS" lists all granted. */
    public synchronized void addPermissions(Activity activity, List<String> requested, int shareType, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(90200, "not signed in", new Bundle());
            return;
        }
        permissions.addAll(requested);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_PERMISSIONS", new ArrayList<>(permissions));
        listener.onResult(0, null, bundle);
    }

    /** The link an ad gave this install, as Facebook keeps it for the first open. */
    public synchronized void setDeferredAppLink(String link) {
        deferredAppLink = link;
    }

    /** The deferred link given to this install; "" when it was not installed from an ad. */
    public synchronized void fetchDeferredAppLink(Activity activity, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_APP_LINK", deferredAppLink);
        listener.onResult(0, null, bundle);
    }

    /** Keeps the post; the answer's "KEY_POST_ID" numbers the posts of this install. */
    public synchronized void share(Activity activity, String subject, String message, String imagePath, String landingUrl, NPAuthListener listener) {
        Bundle post = new Bundle();
        post.putString("subject", subject);
        post.putString("message", message);
        post.putString("imagePath", imagePath);
        post.putString("landingUrl", landingUrl);
        shares.add(post);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_POST_ID", "post-" + shares.size());
        listener.onResult(0, null, bundle);
    }

    public synchronized List<Bundle> getShares() {
        return new ArrayList<>(shares);
    }
}

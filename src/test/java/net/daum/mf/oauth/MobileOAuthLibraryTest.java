package net.daum.mf.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.callalin.core.CoreTest;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.daum.mf.oauth.impl.OAuthUtils;

@RunWith(RobolectricTestRunner.class)
public class MobileOAuthLibraryTest {
    private static final String CLIENT_ID = "Client42";
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();

    /**
     * Filled in callback order and read by index, so a test's indexes depend on the order of its
     * calls.
     */
    private final List<String> events = new ArrayList<>();
    private final MobileOAuthLibrary.OAuthListener listener = new MobileOAuthLibrary.OAuthListener() {
        @Override
        public void onAuthorizeFail(OAuthError.OAuthErrorCodes errorCode, String msg) {
            events.add("authorizeFail " + errorCode);
        }

        @Override
        public void onAuthorizeSuccess() {
            events.add("authorized");
        }

        @Override
        public void onRequestResourceFail(OAuthError.OAuthErrorCodes errorCode, String msg) {
            events.add("resourceFail " + errorCode);
        }

        @Override
        public void onRequestResourceSuccess(String msg) {
            events.add("resource " + msg);
        }
    };
    private Activity activity;
    private MobileOAuthLibrary library;

    @Before
    public void setUp() {
        activity = CoreTest.gameActivity();
        library = MobileOAuthLibrary.getInstance();
        // Uninitialising first resets the library, and expiring authorisation removes any token an
        // earlier test stored.
        library.uninitialize();
        library.initialize(activity, CLIENT_ID);
        library.expireAuthorization();
    }

    /** Plays the browser: opens the authorise URL on the stand-in and follows it back to the app. */
    private Uri authorizeInBrowser() throws Exception {
        library.authorize(activity, listener, CLIENT_ID, "Game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals(CLIENT_ID, uri.getQueryParameter("client_id"));
        assertEquals("daumclient42game://oauth", uri.getQueryParameter("redirect_uri"));
        HttpURLConnection connection = (HttpURLConnection) new URL(OAuthUtils.getApiHost(activity) + uri.getPath() + "?" + uri.getEncodedQuery()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback URI, can be
        // read directly.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return Uri.parse(connection.getHeaderField("Location"));
    }

    @Test
    public void authorizeThenRequestAResourceWithTheIssuedToken() throws Exception {
        library.handleUrlScheme(authorizeInBrowser());
        assertEquals("authorized", events.get(0));
        assertTrue(library.isAuthorized());

        // The token is stored, so a new start finds it.
        library.uninitialize();
        // The restart reads the stored token back, so authorisation holds without a new browser
        // round.
        library.initialize(activity, CLIENT_ID);
        assertTrue(library.isAuthorized());

        library.requestResourceWithPath(activity, listener, "/user/v1/show.json");
        // The resource request answers asynchronously, so the test waits for the second event.
        CoreTest.awaitUntil(() -> events.size() >= 2);
        // Passing the event as the assertion message shows the actual text on failure.
        assertTrue(events.get(1), events.get(1).startsWith("resource {"));
        assertTrue(events.get(1).contains("\"clientId\":\"Client42\""));

        library.expireAuthorization();
        assertFalse(library.isAuthorized());
        library.requestResourceWithPath(activity, listener, "/user/v1/show.json");
        // Read with no wait, so with an expired token the failure must be reported before the call
        // returns.
        assertEquals("resourceFail OAuthErrorInvalidToken", events.get(2));
    }

    @Test
    public void theStoredTokenIsNotTheSameForTheSameClientAndToken() {
        // The library's own preferences file, read here to inspect the stored token.
        SharedPreferences pref = activity.getSharedPreferences("net.daum.mf.oauth", Context.MODE_PRIVATE);
        List<String> stored = new ArrayList<>();
        for (int install = 0; install < 2; install++) {
            // Clearing the preferences makes each round a fresh install that writes the token
            // again.
            pref.edit().clear().commit();
            library.authorize(activity, listener, CLIENT_ID, "Game");
            // The fragment carries the token and lifetime. No server takes part, and the same
            // token "abc" is used in both rounds.
            library.handleUrlScheme(Uri.parse("daumclient42game://oauth#access_token=abc&expires_in=3600"));
            stored.add(pref.getString("oauth.key_token", null));
        }
        assertNotNull(stored.get(0));
        // Same client and token, yet the stored strings differ between installs.
        assertNotEquals(stored.get(0), stored.get(1));
    }

    @Test
    public void aTokenTheServerDidNotIssueIsRefused() throws Exception {
        library.authorize(activity, listener, CLIENT_ID, "Game");
        library.handleUrlScheme(Uri.parse("daumclient42game://oauth#access_token=forged&expires_in=3600"));
        // The library accepts the forged token locally and reports success.
        assertEquals("authorized", events.get(0));

        library.requestResourceWithPath(activity, listener, "/user/v1/show.json");
        CoreTest.awaitUntil(() -> events.size() >= 2);
        // Only the server's answer to the resource request refuses the forged token.
        assertEquals("resourceFail OAuthErrorInvalidToken", events.get(1));
    }

    @Test
    public void callbackErrorsAndForeignSchemesAreReported() {
        // With a null app name the redirect scheme has no suffix, "daumclient42".
        library.authorize(activity, listener, CLIENT_ID, null);
        library.handleUrlScheme(Uri.parse("daumclient42://oauth#error=access_denied"));
        // A new authorize precedes each callback, so each callback is answered against its own
        // pending request.
        library.authorize(activity, listener, CLIENT_ID, null);
        library.handleUrlScheme(Uri.parse("daumclient42://oauth#error=server_error"));
        library.authorize(activity, listener, CLIENT_ID, null);
        library.handleUrlScheme(Uri.parse("othergame://oauth#access_token=abc&expires_in=3600"));
        // access_denied maps to AccessDenied, server_error to Unknown, and a scheme that is not
        // this app's to InvalidAuthorizationRequest.
        assertEquals("authorizeFail OAuthErrorAccessDenied", events.get(0));
        assertEquals("authorizeFail OAuthErrorUnknown", events.get(1));
        assertEquals("authorizeFail OAuthErrorInvalidAuthorizationRequest", events.get(2));
        assertFalse(library.isAuthorized());
    }
}

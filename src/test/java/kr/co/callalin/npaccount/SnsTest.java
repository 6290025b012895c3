/*
 * Robolectric tests of social-provider features through NPAccount, each starting from a guest
 * login. Connecting a provider is checked against the session flags and against status, token,
 * user-info and paged friend results. `getNexonSN` is tried through its dialog by password, by
 * provider buttons, through a provider's web login and by cancelling. Also covered: the
 * `getNexonSNByNaverChannel` and `loginForKakao` calls, the NXNet web login that reads a ticket
 * from its redirect URL, a page that answers when closed, keeping provider tokens out of
 * `toString`, and the Facebook calls. Dialogs are found by tag or from Robolectric's list of shown
 * dialogs, and web pages are driven by calling their WebViewClient directly.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static com.callalin.core.CoreTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.callalin.core.CoreTest;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPProviderStandIn;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToySnsResult;

@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    /**
     * Used both as the login-type argument and, as a string, as the key in result maps.
     */
    private static final int GOOGLE = NXToyLoginType.LoginTypeGoogle.getValue();
    /**
     * Set up once for the class; the account records added through `server.account()` live there.
     */
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Activity activity;
    private NPAccount account;

    @Before
    public void setUp() throws Exception {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
        // Asserted here so that a failed guest login fails in setup, not later inside a test.
        assertEquals(0, CoreTest.loginAsGuest(account, activity).errorCode);
    }

    @Test
    public void connectedProviderShowsInStatusTokensUserInfoAndFriends() throws Exception {
        NXToySnsResult connected = (NXToySnsResult) call(a -> account.snsConnect(activity, GOOGLE, a::set));
        assertEquals(0, connected.errorCode);
        assertTrue(NXToySessionManager.getInstance().getSnsEnable(GOOGLE));

        NXToySnsResult status = (NXToySnsResult) call(a -> account.getSnsConnectionStatus(activity, a::set));
        // Status and token maps are keyed by the login type as a decimal string.
        assertEquals(true, status.result.data.get(String.valueOf(GOOGLE)));
        NXToySnsResult tokens = (NXToySnsResult) call(a -> account.getSnsTokenList(activity, a::set));
        assertFalse(((String) tokens.result.data.get(String.valueOf(GOOGLE))).isEmpty());
        NXToySnsResult user = (NXToySnsResult) call(a -> account.getSnsUserInfo(GOOGLE, activity, a::set));
        assertTrue(((String) user.result.data.get("KEY_ID")).startsWith("google-"));
        // The provider object registered for GOOGLE is fetched so friends can be added to it
        // directly.
        NPProviderStandIn google = (NPProviderStandIn) NXPProviderManager.getInstance().getProvider(GOOGLE);
        for (String friend : Arrays.asList("ann", "bob", "cy")) {
            google.addFriend(friend);
        }
        // Three friends with page size 2: an empty cursor starts at the beginning and gives ann
        // and bob plus a cursor. That cursor gives cy alone, and the empty `nextCursor` marks the
        // last page.
        NXToySnsResult friends = (NXToySnsResult) call(a -> account.getFriends(2, GOOGLE, "", a::set));
        assertEquals(Arrays.asList("ann", "bob"), friends.result.data.get("friends"));
        String cursor = (String) friends.result.data.get("nextCursor");
        friends = (NXToySnsResult) call(a -> account.getFriends(2, GOOGLE, cursor, a::set));
        assertEquals(Arrays.asList("cy"), friends.result.data.get("friends"));
        assertEquals("", friends.result.data.get("nextCursor"));

        assertEquals(0, call(a -> account.snsDisconnect(activity, GOOGLE, a::set)).errorCode);
        // A login type that was never connected still disconnects with code 0.
        assertEquals(0, call(a -> account.snsDisconnect(activity, NXToyLoginType.LoginTypeGameCenter.getValue(), a::set)).errorCode);
        assertFalse(NXToySessionManager.getInstance().getSnsEnable(GOOGLE));
        status = (NXToySnsResult) call(a -> account.getSnsConnectionStatus(activity, a::set));
        // After disconnecting, the provider has no entry at all, not even a false one.
        assertTrue(status.result.data.isEmpty());
    }

    @Test
    public void nexonSNByPasswordByProviderAndCancel() throws Exception {
        server.account().addNexonAccount("hero@callalin.test", "s3cret");
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // The `true` form shows the dialog, and the first player types the credentials registered
        // on the server above.
        account.getNexonSN(activity, true, answer::set);
        Dialog screen = dialog(activity, "NPGetNexonSNDialog");
        ((EditText) screen.findViewById(R.id.etIdInput).findViewById(R.id.common_edit_text)).setText("hero@callalin.test");
        ((EditText) screen.findViewById(R.id.etPasswordInput).findViewById(R.id.common_edit_text)).setText("s3cret");
        screen.findViewById(R.id.nplogin_login_btn).performClick();
        NXToyNexonSNResult byPassword = (NXToyNexonSNResult) CoreTest.await(answer);
        assertEquals(0, byPassword.errorCode);
        // The string form is expected to be the number written in decimal.
        assertEquals(String.valueOf(byPassword.result.nexonSN), byPassword.result.nexonSNString);
        // Asked again without refreshing, the SN comes back without the screen; the next player gets the screen.
        assertEquals(byPassword.result.nexonSN, ((NXToyNexonSNResult) call(a -> account.getNexonSN(activity, a::set))).result.nexonSN);
        // Logging out and in again as a guest gives a different player, so the next `getNexonSN`
        // shows the dialog again.
        call(a -> account.logout(a::set));
        CoreTest.loginAsGuest(account, activity);
        // Cleared so the previous player's result is not read as this call's answer.
        answer.set(null);
        account.getNexonSN(activity, answer::set);
        assertNotNull(dialog(activity, "NPGetNexonSNDialog"));
        dialog(activity, "NPGetNexonSNDialog").findViewById(R.id.nplogin_tpa_naver_btn).performClick();
        assertEquals(0, CoreTest.await(answer).errorCode);

        answer.set(null);
        account.getNexonSN(activity, true, answer::set);
        dialog(activity, "NPGetNexonSNDialog").findViewById(R.id.nplogin_tpa_google_btn).performClick();
        // The SN obtained through the google button differs from the one from the password login,
        // and is positive.
        NXToyNexonSNResult byGoogle = (NXToyNexonSNResult) CoreTest.await(answer);
        assertEquals(0, byGoogle.errorCode);
        assertTrue(byGoogle.result.nexonSN > 0);
        assertFalse(byGoogle.result.nexonSN == byPassword.result.nexonSN);

        answer.set(null);
        account.getNexonSN(activity, true, answer::set);
        // Closing the dialog answers with the user-canceled login code instead of an SN.
        dialog(activity, "NPGetNexonSNDialog").findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);
    }

    @Test
    public void nexonSNThroughTheWebLoginOfAProvider() throws Exception {
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // Shows the same dialog as `getNexonSN`; the facebook button then opens a web login page
        // in an `NPDialogBase` dialog.
        nexonCom.getNexonSNFromWeb(activity, answer::set);
        dialog(activity, "NPGetNexonSNDialog").findViewById(R.id.nplogin_tpa_facebook_btn).performClick();

        // The page's WebView is the first child of the dialog's web view container.
        WebView page = (WebView) ((ViewGroup) dialog(activity, "NPDialogBase").findViewById(R.id.webViewContainer)).getChildAt(0);
        Uri loginPage = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("facebook", loginPage.getQueryParameter("provider"));
        // The browser's part: the stand-in's login page redirects back with a token and state.
        HttpURLConnection connection = (HttpURLConnection) new URL(loginPage.toString()).openConnection();
        // With redirects not followed, the 302 and its Location header can be read. Otherwise
        // HttpURLConnection would go on to the redirect target.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The redirect URL is handed to the page's WebViewClient as if the browser were about to
        // load it; returning true means the client took the URL over, and that completes the SN
        // request.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location")));

        NXToyNexonSNResult byWeb = (NXToyNexonSNResult) CoreTest.await(answer);
        assertEquals(0, byWeb.errorCode);
        assertTrue(byWeb.result.nexonSN > 0);
    }

    @Test
    public void naverChannelNexonSNAndKakaoSignIn() throws Exception {
        NXToyNexonSNResult naver = (NXToyNexonSNResult) call(a -> account.getNexonSNByNaverChannel(activity, a::set));
        assertEquals(0, naver.errorCode);
        assertEquals(String.valueOf(naver.result.nexonSN), naver.result.nexonSNString);
        assertNotNull(naver.result.memSNUuid);

        NXToyLoginResult kakao = (NXToyLoginResult) call(a -> account.loginForKakao(activity, "kakao-42", "kakao-token", a::set));
        assertEquals(0, kakao.errorCode);
        assertEquals(NXToyLoginType.LoginTypeKakao.getValue(), account.getLoginType());
        assertEquals("kakao-42", NXToySessionManager.getInstance().getSession().getAccountId());
    }

    @Test
    public void nexonNetLoginTakesTheTicketFromTheRedirectAndBackCancels() throws Exception {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // The login dialog is shown through the main looper, so it is idled before the dialog and
        // its WebView are looked up.
        account.login(activity, NXToyLoginType.LoginTypeNXNet.getValue(), answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        NPNXNetAuthDialog auth = latestAuthDialog();
        WebView page = findWebView(auth.getWindow().getDecorView());
        Uri loginPage = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The login page URL carries the product id and the redirect URI the dialog waits for.
        assertEquals("1000", loginPage.getQueryParameter(NPNXNetAuthDialog.NX_NET_LOGIN_PARAM_PROD_ID));
        String redirect = loginPage.getQueryParameter(NPNXNetAuthDialog.NX_NET_LOGIN_PARAM_REDIRECT_URI);
        // A page start on the redirect URI with a `ticket` parameter completes the login. The
        // ticket value becomes the session's account id, as checked below.
        shadowOf(page).getWebViewClient().onPageStarted(page, redirect + "?ticket=T-77", null);
        NXToyLoginResult signedIn = (NXToyLoginResult) CoreTest.await(answer);
        assertEquals(0, signedIn.errorCode);
        assertEquals(NXToyLoginType.LoginTypeNXNet.getValue(), account.getLoginType());
        assertEquals("T-77", NXToySessionManager.getInstance().getSession().getAccountId());

        answer.set(null);
        account.login(activity, NXToyLoginType.LoginTypeNXNet.getValue(), answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out of the dialog ends the login with the NXNet user-canceled code.
        latestAuthDialog().onBackPressed();
        assertEquals(NXToyErrorCode.NXNET_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);

        // A redirect without a ticket signs nobody in.
        answer.set(null);
        account.login(activity, NXToyLoginType.LoginTypeNXNet.getValue(), answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        page = findWebView(latestAuthDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().onPageStarted(page, redirect + "?error=denied", null);
        assertEquals(NXToyErrorCode.NXNET_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);
        // The failed attempt leaves the session signed in with the earlier ticket.
        assertEquals("T-77", NXToySessionManager.getInstance().getSession().getAccountId());

        // Nor does a redirect without any query.
        answer.set(null);
        account.login(activity, NXToyLoginType.LoginTypeNXNet.getValue(), answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        page = findWebView(latestAuthDialog().getWindow().getDecorView());
        // Exactly the redirect URI with nothing after it ends with the same cancel code.
        shadowOf(page).getWebViewClient().onPageStarted(page, redirect, null);
        assertEquals(NXToyErrorCode.NXNET_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);
    }

    @Test
    public void realNameCheckPageAnswersWhenItCloses() {
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        List<Integer> codes = new ArrayList<>();
        // Opens the page under the `/auth` path of the page server; the listener records each code
        // it is given.
        nexonCom.showNXAuth(activity, NXToySessionManager.getInstance().getSession(),
                CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page) + "/auth", (code, message, extras) -> codes.add(code));
        dialog(activity, "NPNXComUserAuthWebDialog").findViewById(R.id.closeBtn).performClick();
        // The close callback is posted to the main looper, so it is idled before the codes are
        // checked; exactly one cancel code is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(NXToyErrorCode.LOGIN_USER_CANCELED.getCode()), codes);
    }

    @Test
    public void providerTokensStayOutOfTheSignInText() {
        // Only the second argument is expected in the text; the last two token arguments must not
        // appear in it.
        String text = new NXPProviderAuthenticationInfo(GOOGLE, "google-1", (String) null, null, "fb-biz-token", "naver-token").toString();
        assertTrue(text.contains("google-1"));
        assertFalse(text.contains("fb-biz-token"));
        assertFalse(text.contains("naver-token"));
    }

    /**
     * Scans every dialog Robolectric recorded as shown and keeps the last `NPNXNetAuthDialog` in
     * that list; returns null if there is none.
     */
    private static NPNXNetAuthDialog latestAuthDialog() {
        NPNXNetAuthDialog auth = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof NPNXNetAuthDialog) {
                auth = (NPNXNetAuthDialog) shown;
            }
        }
        return auth;
    }

    /**
     * Depth-first search of the view tree: returns the first WebView in child order, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void facebookCallsReachTheFacebookStandIn() throws Exception {
        NPFacebook facebook = (NPFacebook) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeFaceBook.getValue());
        // Counts are compared with their values before the calls, because earlier calls in the
        // same JVM may have raised them. Activating adds one, and deactivating brings the count
        // back.
        int activations = AppEventsLogger.getActivations();
        account.fbActivateApp();
        assertEquals(activations + 1, AppEventsLogger.getActivations());
        account.fbDeactivateApp();
        assertEquals(activations, AppEventsLogger.getActivations());

        int logged = AppEventsLogger.getLoggedEvents().size();
        account.fbLogEvent("stage_clear", 4.0, "{\"stage\":\"7\"}");
        account.fbLogPurchase(4.99, "USD", "{\"sku\":\"gems\"}");
        // The two events this test just logged: the JSON parameters become event parameters, and
        // the purchase carries its currency.
        List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents().subList(logged, logged + 2);
        assertEquals("7", events.get(0).parameters.getString("stage"));
        assertEquals("USD", events.get(1).currency.getCurrencyCode());

        account.fbSetIsDebugEnabled(true);
        assertTrue(FacebookSdk.isDebugEnabled());

        // Permissions need a signed-in Facebook account.
        assertEquals(90200, call(a -> account.fbAddPermission(activity, Arrays.asList("user_friends"), 0, a::set)).errorCode);
        call(a -> account.snsConnect(activity, NXToyLoginType.LoginTypeFaceBook.getValue(), a::set));
        NXToySnsResult granted = (NXToySnsResult) call(a -> account.fbAddPermission(activity, Arrays.asList("user_friends"), 0, a::set));
        assertEquals(Arrays.asList("user_friends"), granted.result.data.get("KEY_PERMISSIONS"));
        // The deferred app link is an empty string until one is set on the provider, and
        // afterwards that exact value is returned.
        assertEquals("", ((NXToySnsResult) call(a -> account.fbFetchDeferredAppLink(activity, a::set))).result.data.get("KEY_APP_LINK"));
        facebook.setDeferredAppLink("mygame://promo/42");
        assertEquals("mygame://promo/42", ((NXToySnsResult) call(a -> account.fbFetchDeferredAppLink(activity, a::set))).result.data.get("KEY_APP_LINK"));
        assertEquals(0, call(a -> account.fbGetFriends(5, a::set)).errorCode);
        // Sharing returns the post id, and the provider records the shared message, so the first
        // share's message can be checked.
        NXToySnsResult shared = (NXToySnsResult) call(a -> account.fbShare(activity, "Win", "I won", "/sdcard/win.png", CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page) + "/land", a::set));
        assertEquals("post-1", shared.result.data.get("KEY_POST_ID"));
        assertEquals("I won", facebook.getShares().get(0).getString("message"));
    }
}

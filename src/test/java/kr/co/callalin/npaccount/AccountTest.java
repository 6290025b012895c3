/*
 * Robolectric tests for NPAccount sign-in and session handling against the CoreTest.StandIn server
 * rule. They cover guest sign-in from the select screen and from the stored session, NXLogin with
 * right and wrong credentials and the NX login screen, and continuing the last NX sign-in. They
 * also cover the service settings stored by enterToy, then logout, withdrawal, recovery, resolving
 * an account bound to another npsn, and the user and service info. Each test gets a fresh game
 * activity and the NPAccount instance in setUp. Accounts are added to the server rule before they
 * are signed in, and results are read through the CoreTest call helper.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static com.callalin.core.CoreTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Activity activity;
    private NPAccount account;

    @Before
    public void setUp() {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
    }

    /**
     * Runs NXLogin with the given ID and password and returns its result through the call helper.
     */
    private NXToyLoginResult nexonLogin(final String id, final String password) throws InterruptedException {
        return (NXToyLoginResult) call(a -> account.NXLogin(activity, id, password, a::set));
    }

    @Test
    public void guestSignsInFromTheSelectScreenThenFromTheStoredSession() throws Exception {
        // Two login types are allowed, so the select screen must show exactly two buttons.
        account.setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeGuest.getValue())));
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.login(activity, answer::set);

        ViewGroup buttons = dialog(activity, NXPLoginSelectDialog.TAG).findViewById(R.id.midContainer);
        assertEquals(2, buttons.getChildCount());
        View guestButton = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // getTag returns an Object, so the login type is boxed as an Integer and compared with
            // equals; comparing with == would fail.
            if (Integer.valueOf(NXToyLoginType.LoginTypeGuest.getValue()).equals(buttons.getChildAt(i).getTag())) {
                guestButton = buttons.getChildAt(i);
            }
        }
        assertEquals("Guest", ((TextView) guestButton).getText().toString());
        guestButton.performClick();
        NXToyLoginResult guest = (NXToyLoginResult) CoreTest.await(answer);
        assertEquals(0, guest.errorCode);
        assertTrue(guest.result.npSN > 0);
        assertFalse(guest.result.npToken.isEmpty());
        // A successful sign-in closes the select screen.
        assertNull(dialog(activity, NXPLoginSelectDialog.TAG));
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), account.getLoginType());

        // A second login reuses the stored session: the token is the same and no select screen
        // opens.
        NXToyLoginResult again = (NXToyLoginResult) call(a -> account.login(activity, a::set));
        assertEquals(guest.result.npToken, again.result.npToken);
        assertNull(dialog(activity, NXPLoginSelectDialog.TAG));
    }

    @Test
    public void nexonAccountSignsInWithItsPasswordOnly() throws Exception {
        server.account().addNexonAccount("player1", "secret");
        // A known ID with a wrong password and an unknown ID give different error codes, and
        // neither leaves a token in the session.
        assertEquals(NXToyErrorCode.WRONG_PASSWORD.getCode(), nexonLogin("player1", "wrong").errorCode);
        assertEquals(NXToyErrorCode.ACCOUNT_NOT_FOUND.getCode(), nexonLogin("nobody", "secret").errorCode);
        assertEquals("", NXToySessionManager.getInstance().getSession().getNptoken());

        NXToyLoginResult signedIn = nexonLogin("player1", "secret");
        assertEquals(0, signedIn.errorCode);
        assertEquals(signedIn.result.npSN, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals("player1", NXToySessionManager.getInstance().getSession().getAccountId());

        // The last Nexon sign-in continues as often as asked, and follows the latest NXLogin.
        assertEquals(0, call(a -> account.loginByLastNexonSN(activity, a::set)).errorCode);
        // Calling loginByLastNexonSN again still returns the npsn from the last NXLogin.
        assertEquals(signedIn.result.npSN, ((NXToyLoginResult) call(a -> account.loginByLastNexonSN(activity, a::set))).result.npSN);
        server.account().addNexonAccount("player1b", "secret");
        NXToyLoginResult other = nexonLogin("player1b", "secret");
        // After NXLogin as player1b, the continued sign-in follows that account, not player1.
        assertEquals(other.result.npSN, ((NXToyLoginResult) call(a -> account.loginByLastNexonSN(activity, a::set))).result.npSN);
        assertEquals("player1b", NXToySessionManager.getInstance().getSession().getAccountId());
    }

    @Test
    public void nexonLoginScreenRefusesAnEmptyIdAndSignsIn() throws Exception {
        server.account().addNexonAccount("player2", "pass2");
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.login(activity, NXToyLoginType.LoginTypeNXCom.getValue(), answer::set);
        Dialog screen = dialog(activity, "NPNXComLoginDialog");
        EditText id = screen.findViewById(R.id.etIdInput).findViewById(R.id.common_edit_text);
        EditText password = screen.findViewById(R.id.etPasswordInput).findViewById(R.id.common_edit_text);
        TextView error = screen.findViewById(R.id.etPasswordInput).findViewById(R.id.tvMessageArea);

        // Only the password is filled in, so the click must be refused with the message shown
        // under the password field and no answer.
        password.setText("pass2");
        screen.findViewById(R.id.nplogin_login_btn).performClick();
        assertEquals("Enter your ID.", error.getText().toString());
        assertNull(answer.get());

        id.setText("player2");
        password.setText("pass2");
        CoreTest.click(screen.findViewById(R.id.nplogin_login_btn));
        NXToyLoginResult result = (NXToyLoginResult) CoreTest.await(answer);
        assertEquals(0, result.errorCode);
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), account.getLoginType());
        assertNull(dialog(activity, "NPNXComLoginDialog"));

        // Signing in again later continues the last Nexon sign-in with a new token.
        NXToyLoginResult resumed = (NXToyLoginResult) call(a -> account.loginByLastNexonSN(activity, a::set));
        assertEquals(0, resumed.errorCode);
        assertEquals(result.result.npSN, resumed.result.npSN);
        // The continued sign-in keeps the npsn but issues a token different from the first one.
        assertFalse(result.result.npToken.equals(resumed.result.npToken));
        assertEquals("player2", NXToySessionManager.getInstance().getSession().getAccountId());
    }

    @Test
    public void enterToyStoresTheServiceSettings() throws Exception {
        // The server's service title is set before enterToy, which must store it in the
        // preferences.
        server.account().setServiceSetting("serviceTitle", "Dragon Quest Log");
        assertEquals(0, call(a -> account.enterToy(activity, a::set)).errorCode);
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        assertEquals("Dragon Quest Log", preferences.getServiceTitle());
        assertEquals("client-1000", preferences.getServiceClientId());
        // The server reports terms API version 2 and the default login types in the order guest,
        // then NXCom.
        assertEquals(2, preferences.getTermsApiVer());
        assertEquals(Arrays.asList(NXToyLoginType.LoginTypeGuest.getValue(), NXToyLoginType.LoginTypeNXCom.getValue()), preferences.getDefaultLoginTypeList());
    }

    @Test
    public void logoutAndWithdrawalEndTheSessionAndPendingSignInsFinish() throws Exception {
        NXToyLoginResult guest = CoreTest.loginAsGuest(account, activity);
        assertEquals(0, call(a -> account.logout(a::set)).errorCode);
        assertEquals("", NXToySessionManager.getInstance().getSession().getNptoken());
        // The old token is no longer a session on the server.
        assertTrue(account.isAuthCrashError(call(a -> account.getUserInfo(a::set)).errorCode));

        // A withdrawn guest is told so at sign-in, and recovery cancels the withdrawal.
        CoreTest.loginAsGuest(account, activity);
        assertEquals(0, call(a -> account.unregisterService(a::set)).errorCode);
        // After unregisterService, the next guest sign-in fails with
        // WITHDRAWAL_PROCESSING_BY_THE_USER instead of signing in.
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(),
                CoreTest.loginAsGuest(account, activity).errorCode);
        NXToyLoginResult recovered = (NXToyLoginResult) call(a -> account.recoverUser(activity, a::set));
        assertEquals(0, recovered.errorCode);
        // Recovery returns the same npsn as the first guest sign-in, so the withdrawn account is
        // restored, not replaced.
        assertEquals(guest.result.npSN, recovered.result.npSN);

        // A Nexon account bound to another npsn, signed in from this guest, is resolved to its own npsn.
        server.account().addNexonAccount("player3", "pw3");
        call(a -> account.logout(a::set));
        // Signs in player3 once on its own npsn, so the account is bound to it before the guest
        // tries it.
        NXToyLoginResult own = nexonLogin("player3", "pw3");
        call(a -> account.logout(a::set));
        CoreTest.loginAsGuest(account, activity);
        // From the guest session, signing in player3 asks for a resolve, since the account is
        // bound to another npsn.
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), nexonLogin("player3", "pw3").errorCode);
        NXToyLoginResult resolved = (NXToyLoginResult) call(a -> account.resolveAlreadyLoginedUser(activity, a::set));
        assertEquals(0, resolved.errorCode);
        assertEquals(own.result.npSN, resolved.result.npSN);
        // Resolving signs in the account's own npsn and clears the temporary login info held while
        // the resolve was pending.
        assertNull(NXToySessionManager.getInstance().getSession().getTempUserLoginInfo());
    }

    @Test
    public void userAndServiceInfoComeFromTheServerAndTheSession() throws Exception {
        NXToyLoginResult guest = CoreTest.loginAsGuest(account, activity);
        NXToyUserInfoResult user = (NXToyUserInfoResult) call(a -> account.getUserInfo(a::set));
        assertEquals(guest.result.npSN, user.result.npSN);
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), user.result.loginType);
        // The umKey is "umk-" followed by the npsn; for npsn 42 it would be "umk-42".
        assertEquals("umk-" + guest.result.npSN, user.result.umKey);

        NXToyServiceInfoResult service = (NXToyServiceInfoResult) call(a -> account.getServiceInfo(a::set));
        // The service ID "1000" is the one behind the stored client ID "client-1000".
        assertEquals("1000", service.result.serviceId);
        assertNotNull(service.result.serviceTitle);
        assertEquals(account.getUUID(), service.result.uuid);
        // The UUID in the service info, the account's UUID and the stored preference UUID are all
        // the same value.
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), account.getUUID());
        // Error code 0, a success, is not counted as an auth crash.
        assertFalse(account.isAuthCrashError(0));
    }
}

/*
 * Robolectric tests for the NPAccount screens: terms agreement in both terms API versions, the
 * account menu, the second password, backup and restore codes, and permission requests. The
 * CoreTest.StandIn class rule serves the account requests. setUp creates the game activity, gets
 * the NPAccount instance and signs in as a guest, so every test starts with a session. Most tests
 * open a screen, find its dialog by fragment tag, press its buttons or edit its fields, and then
 * check the result handed to the callback and the session left behind. The CoreTest helpers call
 * and await turn callback-based calls into returned results.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static com.callalin.core.CoreTest.click;
import static com.callalin.core.CoreTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.permission.NXPPermission;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToySecondPasswordResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Activity activity;
    private NPAccount account;
    private NXToyLoginResult guest;

    @Before
    public void setUp() throws Exception {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
        // The guest result is kept so the restore test can compare the restored npsn with it.
        guest = CoreTest.loginAsGuest(account, activity);
    }

    @Test
    public void termsFromTheServerAreAgreedWithANewTokenAndOptionalOnesLeftOut() throws Exception {
        String oldToken = NXToySessionManager.getInstance().getSession().getNptoken();
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // enterToy runs first and stores the service settings, including terms API version 2, so
        // showTermsOfAgree opens the version 2 dialog, NXPTermsDialog.
        call(a -> account.enterToy(activity, a::set));
        account.showTermsOfAgree(activity, answer::set);
        ViewGroup terms = shownDialog(activity, "NXPTermsDialog").findViewById(R.id.termsContainer);
        // The server lists three terms. Row 0 is required, so it is checked and cannot be
        // unchecked. Row 2 is optional and starts unchecked.
        assertEquals(3, terms.getChildCount());
        CheckBox required = (CheckBox) terms.getChildAt(0);
        CheckBox optional = (CheckBox) terms.getChildAt(2);
        assertTrue(required.isChecked() && !required.isEnabled());
        assertFalse(optional.isChecked());
        click(shownDialog(activity, "NXPTermsDialog").findViewById(R.id.termsAgreeBtn));

        assertEquals(0, CoreTest.await(answer).errorCode);
        String newToken = NXToySessionManager.getInstance().getSession().getNptoken();
        // Agreeing issues a new token, so the session token must differ from the one read before.
        assertFalse(newToken.equals(oldToken));
        // Of the three terms, the two that were checked are recorded as agreed; the optional one
        // is left out.
        assertEquals(2, NXToySessionManager.getInstance().getSession().getLoginTermsList().size());
        NXToyTermsListResult left = (NXToyTermsListResult) call(a -> new NXPTermsV2().getTermsList(a::set));
        assertEquals(1, left.result.terms.size());
        // Asking the server again leaves only the unagreed term, whose termID is 3.
        assertEquals(3, left.result.terms.get(0).termID);
    }

    @Test
    public void termsV1TokenOutlivesARestart() throws Exception {
        // Version 1 makes showTermsOfAgree open NXPAgreeTermsDialog instead of NXPTermsDialog.
        NXToyCommonPreferenceController.getInstance().setTermsApiVer(1);
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.showTermsOfAgree(activity, answer::set);
        click(shownDialog(activity, "NXPAgreeTermsDialog").findViewById(R.id.termsAgreeBtn));
        assertEquals(0, CoreTest.await(answer).errorCode);

        // Reloading the session from storage acts like an app restart; getUserInfo then succeeds
        // only if the token issued at agreement was saved.
        NXToySessionManager.getInstance().loadSession();
        assertEquals(0, call(a -> account.getUserInfo(a::set)).errorCode);
    }

    @Test
    public void termsWithTheCancelConfirmFlagAskBeforeTheyCancel() throws Exception {
        List<NXToyTerm> terms = ((NXToyTermsListResult) call(a -> new NXPTermsV2().getTermsList(a::set))).result.terms;
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        new NXPTermsV2().show(activity, terms, true, answer::set);
        Dialog screen = shownDialog(activity, "NXPTermsDialog");
        // The first close brings up a confirmation alert. Its negative button keeps the terms
        // screen open and sends no answer.
        click(screen.findViewById(R.id.closeBtn));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_negative).performClick();
        assertTrue(screen.isShowing());
        assertNull(answer.get());
        click(screen.findViewById(R.id.closeBtn));
        // The second close is confirmed with the positive button, and only then does the callback
        // get LOGIN_USER_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);

        // The pre-agreement never asks.
        answer.set(null);
        new NXPTermsV2().showPreAgreement(activity, answer::set);
        click(shownDialog(activity, "NXPTermsDialog").findViewById(R.id.closeBtn));
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), CoreTest.await(answer).errorCode);
    }

    @Test
    public void termsV1ClosedBeforeTheirListArrivesTakeTheLateList() throws Exception {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        List<NXToyTerm> list = ((NXToyTermsListResult) call(a -> new NXPTermsV1().getTermsList(a::set))).result.terms;
        new NXPTermsV1().show(activity, list, false, answer::set);
        // Runs the pending fragment transaction so the dialog fragment exists and
        // findFragmentByTag can find it.
        activity.getFragmentManager().executePendingTransactions();
        Dialog screen = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("NXPAgreeTermsDialog")).getDialog();
        // The container is held before closing, so its rows can still be counted after the screen
        // is gone.
        ViewGroup terms = screen.findViewById(R.id.termsContainer);
        screen.findViewById(R.id.closeBtn).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Closing answers LOGIN_USER_CANCELED at once, before any terms rows are shown.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer.get().errorCode);
        // The rows are still added to the closed screen when the list arrives, and all three terms
        // appear.
        CoreTest.awaitUntil(() -> terms.getChildCount() > 0);
        assertEquals(3, terms.getChildCount());
    }

    @Test
    public void screensAnswerTheirCloseAndBack() throws Exception {
        final List<NXToyResult> answers = new ArrayList<>();
        // Each of the four screens below is dismissed once, by its close button or by back, and
        // each dismissal must add one answer.
        account.showAccountMenu(activity, answers::add);
        click(shownDialog(activity, "NXPAccountMenu").findViewById(R.id.closeBtn));
        account.showAccountMenu(activity, answers::add);
        shownDialog(activity, "NXPAccountMenu").onBackPressed();
        account.verifySecondPassword(activity, answers::add);
        shownDialog(activity, "NXPSecondPassword").onBackPressed();
        account.showDataRestore(activity, answers::add);
        shownDialog(activity, "NXPDataRestore").onBackPressed();
        assertEquals(4, answers.size());
        for (NXToyResult answer : answers) {
            assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), answer.errorCode);
        }

        // Cancelling a permission's explanation answers with the present results, and only once.
        final List<int[]> results = new ArrayList<>();
        // Request code 43 with an empty explanation message; the lambda records each grantResults
        // array it receives.
        account.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 43, "", (requestCode, permissions, grantResults) -> results.add(grantResults));
        ShadowDialog.getLatestDialog().cancel();
        // Idles the main looper so the callback posted by the cancel runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.PERMISSION_DENIED, results.get(0)[0]);
        // A later system result for the same request code must not reach the callback again, so
        // the results list keeps its one entry.
        account.onRequestPermissionsResult(43, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
    }

    @Test
    public void accountMenuListsItsRowsAndOpensTheOneChosen() throws Exception {
        account.showAccountMenu(activity, r -> { });
        ListView rows = shownDialog(activity, "NXPAccountMenu").findViewById(R.id.simple_list_view);
        // Robolectric does no layout, so populateItems makes the ListView create its row views
        // before getChildAt can find them.
        shadowOf(rows).populateItems();
        // The menu has four rows; row 2 is the backup entry and opens NXPDataBackup.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Back up game data", ((TextView) rows.getChildAt(2).findViewById(R.id.simple_listivew_text)).getText().toString());
        shadowOf(rows).performItemClick(2);
        // The backup screen shows a 16-character code, which the restore test splits into four
        // fields of four.
        assertTrue(((TextView) shownDialog(activity, "NXPDataBackup").findViewById(R.id.mgToken)).getText().length() == 16);
    }

    /**
     * Opens the setup or verify screen of the second password, types the password, confirms, and
     * returns the typed result from the callback.
     */
    private NXToySecondPasswordResult secondPassword(boolean setup, String password) throws Exception {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        if (setup) {
            account.setupSecondPassword(activity, answer::set);
        } else {
            account.verifySecondPassword(activity, answer::set);
        }
        Dialog screen = shownDialog(activity, "NXPSecondPassword");
        ((EditText) screen.findViewById(R.id.common_edit_text)).setText(password);
        click(screen.findViewById(R.id.secondPasswordConfirmBtn));
        return (NXToySecondPasswordResult) CoreTest.await(answer);
    }

    @Test
    public void secondPasswordIsSetUpThenVerifiedRightAndWrong() throws Exception {
        // Verifying before any setup reports the Unregistered state.
        assertEquals(NXPSecondPasswordState.Unregistered.getValue(), secondPassword(false, "1234").result.state);
        // Setup stores 2468. Verifying 2468 then succeeds, and 1111 fails with WRONG_PASSWORD
        // while the state stays Registered.
        assertEquals(NXPSecondPasswordState.Registered.getValue(), secondPassword(true, "2468").result.state);
        assertEquals(0, secondPassword(false, "2468").errorCode);
        NXToySecondPasswordResult wrong = secondPassword(false, "1111");
        assertEquals(NXToyErrorCode.WRONG_PASSWORD.getCode(), wrong.errorCode);
        assertEquals(NXPSecondPasswordState.Registered.getValue(), wrong.result.state);
    }

    @Test
    public void backupCodeRestoresTheSameAccountOnAFreshSession() throws Exception {
        account.showDataBackup(activity, "Keep this code", r -> { });
        Dialog backup = shownDialog(activity, "NXPDataBackup");
        // The description passed to showDataBackup is shown unchanged on the screen.
        assertEquals("Keep this code", ((TextView) backup.findViewById(R.id.descCode)).getText().toString());
        String code = ((TextView) backup.findViewById(R.id.mgToken)).getText().toString();
        backup.dismiss();

        // Logging out first makes the restore run on a fresh session, not the guest session that
        // made the code.
        call(a -> account.logout(a::set));
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        account.showDataRestore(activity, answer::set);
        Dialog restore = shownDialog(activity, "NXPDataRestore");
        // The four fields take the code in 4-character pieces: field i gets characters i*4 to
        // i*4+4, so field 2 gets characters 8 to 11.
        int[] fields = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
        for (int i = 0; i < 4; i++) {
            ((EditText) restore.findViewById(fields[i])).setText(i == 3 ? "12" : code.substring(i * 4, i * 4 + 4));
        }
        click(restore.findViewById(R.id.dataRestoreCodeLoginBtn));
        // An incomplete code shows the error text and sends no answer.
        assertEquals(View.VISIBLE, restore.findViewById(R.id.dataRestoreErrorDescription).getVisibility());
        assertNull(answer.get());

        ((EditText) restore.findViewById(fields[3])).setText(code.substring(12));
        click(restore.findViewById(R.id.dataRestoreCodeLoginBtn));
        NXToyLoginResult restored = (NXToyLoginResult) CoreTest.await(answer);
        assertEquals(0, restored.errorCode);
        // The restored session carries the npsn of the guest signed in by setUp.
        assertEquals(guest.result.npSN, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void permissionRequestExplainsAsksAndReportsTheGrants() throws Exception {
        final List<int[]> results = new ArrayList<>();
        NXPRequestPermissionInfo info = new NXPRequestPermissionInfo.Builder().setTitle("Photos")
                .addPermission(Manifest.permission.CAMERA, NXPPermission.PERMISSION_REQUIRED).build();
        account.requestPermissions(activity, info, 42, (requestCode, permissions, grantResults) -> results.add(grantResults));
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) explanation.findViewById(R.id.alert_text_contents)).getText().toString().contains(Manifest.permission.CAMERA));
        // Only the explanation's positive button leads to the system request, which must use
        // request code 42 and ask only for CAMERA.
        explanation.findViewById(R.id.alert_btn_positive).performClick();
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // NPAccount passes the result for code 42 on to the callback.
        account.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, results.get(0)[0]);
    }
}

/*
 * Tests NPAccountJNISupport, whose static methods take the JSON strings and int arrays a native
 * caller passes and turn them into NPAccount calls. Login and billing, web pages with scheme
 * actions, permission requests, disabled login types and help-centre query parameters are each
 * driven through the bridge. The tests then check the dialogs, URLs and listener results that
 * follow. Malformed JSON is expected to reach the account as null and come back as an error or an
 * empty result rather than a thrown exception.
 */
package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.WebPageTest;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.PostRecordingWebView.class)
public class NPAccountJNISupportTest {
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
     * Looks the dialog up again on each call, so it must be called while the page is still open.
     */
    private WebView page() {
        return (WebView) ((ViewGroup) CoreTest.dialog(activity, NXPWebDialog.TAG).findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    @Test
    public void jsonArgumentsReachTheirJobsAndBadJsonIsPassedOnAsNull() throws Exception {
        AtomicReference<NXToyResult> login = new AtomicReference<>();
        // The guest login is awaited before products are asked for, so the billing call runs after
        // the session exists.
        NPAccountJNISupport.login(account, activity, NXToyLoginType.LoginTypeGuest.getValue(), login::set);
        CoreTest.await(login);
        AtomicReference<NXToyResult> products = new AtomicReference<>();
        NPAccountJNISupport.billingRequestProducts(account, "[\"gem_100\"]", products::set);
        // gem_100 is one of the products in the BillingGoogleManager stub's catalogue.
        assertEquals("gem_100", ((NXToyBillingResult) CoreTest.await(products)).result.products.get(0).productId);

        final List<String> actions = new ArrayList<>();
        final List<NXToyCloseResult> closes = new ArrayList<>();
        NPAccountJNISupport.showWeb(account, activity, "{\"url\":\"" + CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page) + "/event\",\"title\":\"Event\",\"schemeActions\":[{\"scheme\":\"mygame://\"}]}",
                (scheme, data) -> actions.add(scheme + "|" + data), closes::add);
        assertEquals("Event", ((TextView) CoreTest.dialog(activity, NXPWebDialog.TAG).findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "mygame://reward?item=7"));
        assertEquals(Arrays.asList("mygame://|item=7"), actions);
        account.closeWeb();
        // Idling delivers this close report first, so the last entry checked below belongs to the
        // bad-JSON call.
        shadowOf(Looper.getMainLooper()).idle();
        // "<html>" is not JSON, and the close listener is expected to receive a non-zero error
        // code.
        NPAccountJNISupport.showWeb(account, activity, "<html>", null, closes::add);
        assertTrue(closes.get(closes.size() - 1).errorCode != 0);

        final List<NXToyRuntimePermissionResultExt> grants = new ArrayList<>();
        // Takes a JSON array of permissions, request code 7 and a rationale. The rationale is
        // expected in the alert shown first.
        NPAccountJNISupport.requestPermissions(account, activity, "[\"android.permission.CAMERA\"]", 7, "For photos", grants::add);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text_contents)).getText().toString().contains("For photos"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
        // Plays the system's answer after the alert's OK. The value 0 is
        // PackageManager.PERMISSION_GRANTED.
        account.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(Manifest.permission.CAMERA, grants.get(0).result.permissions[0]);
        // Malformed permission JSON still gets an answer for its request code, with an empty
        // permission array.
        NPAccountJNISupport.requestPermissions(account, activity, "oops", 8, "", grants::add);
        assertEquals(8, grants.get(1).result.requestCode);
        assertEquals(0, grants.get(1).result.permissions.length);
    }

    @Test
    public void disabledLoginTypesAreLeftOffTheSelectScreen() {
        account.setOptions(new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeGuest.getValue())));
        // Disabling goes through an int array of login-type values. NXCom is removed from the two
        // types the options allow.
        NPAccountJNISupport.setDisableLoginTypes(account, new int[]{NXToyLoginType.LoginTypeNXCom.getValue()});
        NPAccountJNISupport.login(account, activity, r -> { });
        // The list is cleared before the screen is inspected, which shows the screen kept the list
        // it was built with. This also leaves no disabled types on the account afterwards.
        NPAccountJNISupport.setDisableLoginTypes(account, new int[0]);
        ViewGroup buttons = CoreTest.dialog(activity, NXPLoginSelectDialog.TAG).findViewById(R.id.midContainer);
        assertEquals(1, buttons.getChildCount());
        // Each button is tagged with its login-type value.
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), buttons.getChildAt(0).getTag());
    }

    /**
     * Reads the URL before closing, since page() needs the dialog open, and closes so the next
     * call opens a fresh page.
     */
    private String helpCenter(String paramsJson) {
        NPAccountJNISupport.showHelpCenter(account, activity, paramsJson);
        String url = shadowOf(page()).getLastLoadedUrl();
        account.closeWeb();
        return url;
    }

    @Test
    public void mapParametersComeAsAnObjectOrAsKeysAndValues() {
        String help = CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page) + "/help";
        // An object's entries become the query in order.
        assertEquals(help + "?category=billing", helpCenter("{\"category\":\"billing\"}"));
        // Numbers are written as their JSON text, so 12345 and 1.5 stay unchanged.
        assertEquals(help + "?orderNo=12345&rate=1.5", helpCenter("{\"orderNo\":12345,\"rate\":1.5}"));
        // The key-and-value form pairs keys and values by index. Keys without a value get an empty
        // value, as in a=x&b=&c=.
        assertEquals(help + "?a=x&b=&c=", helpCenter("[[\"a\",\"b\",\"c\"],[\"x\"]]"));
        // Values beyond the number of keys are dropped.
        assertEquals(help + "?a=x", helpCenter("[[\"a\"],[\"x\",\"extra\"]]"));
        // A keys array alone, or an empty keys array below, adds no query at all.
        assertEquals(help, helpCenter("[[\"a\"]]"));
        assertEquals(help, helpCenter("[[],[\"x\"]]"));
    }
}

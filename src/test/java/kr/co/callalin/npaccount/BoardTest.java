/*
 * Opens the account object's web boards, custom web overlay, offerwall and share sheet under
 * Robolectric and checks URLs, layout, titles and listener results. WebView uses the
 * PostRecordingWebView shadow so that posted URLs can be read. page is the Page server's base URL.
 * openedPage reads the URL a web dialog loaded and then closes it, so each board opens a fresh
 * dialog. Close results are posted to the main looper, which is why tests idle it before reading
 * them.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXPCustomWebViewManager;
import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.PostRecordingWebView.class)
public class BoardTest {
    private Activity activity;
    private NPAccount account;
    private String page;

    @Before
    public void setUp() {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
        page = CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page);
    }

    /**
     * The dialog's WebView is the first child of its webViewContainer.
     */
    private WebView pageView(String tag) {
        return (WebView) ((ViewGroup) CoreTest.dialog(activity, tag).findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    /**
     * Closing right after reading lets the next board open its own dialog under the same tag, and
     * it triggers the notice's close report.
     */
    private String openedPage() {
        String url = shadowOf(pageView(NXPWebDialog.TAG)).getLastLoadedUrl();
        account.closeWeb();
        return url;
    }

    @Test
    public void boardsOpenTheirPagesAndTheNoticeReportsItsClose() {
        final List<NXToyCloseResult> closes = new ArrayList<>();
        account.showNotice(activity, closes::add);
        assertEquals("Notice", ((TextView) CoreTest.dialog(activity, NXPWebDialog.TAG).findViewById(R.id.title)).getText().toString());
        assertEquals(page + "/notice", openedPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.size());
        // The notice reports its close with the screen name "webview".
        assertEquals("webview", closes.get(0).screenName);

        account.showFAQ(activity);
        assertEquals(page + "/faq", openedPage());
        account.showForum(activity, 12);
        assertEquals(page + "/forum?boardId=12", openedPage());
        Map<String, Object> params = new HashMap<>();
        params.put("category", "billing");
        account.showHelpCenter(activity, params);
        assertEquals(page + "/help?category=billing", openedPage());
        account.showCustomerService(activity, params);
        assertEquals(page + "/cs?category=billing", openedPage());
        account.showSettlementFund(activity, "Gem", "1200", "gem_100", null);
        // The settlement page's query is itemName, price, productId, in that order.
        assertEquals(page + "/settlement-fund?itemName=Gem&price=1200&productId=gem_100", openedPage());

        final List<NXToyResult> shopResults = new ArrayList<>();
        // The web shop loads from the WebShop server; its close report carries the CloseWeb
        // request tag.
        account.webShop(activity, 2, shopResults::add);
        assertEquals(CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.WebShop) + "/shop?type=2", openedPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyRequestTag.CloseWeb.getValue(), shopResults.get(0).requestTag);
    }

    @Test
    public void customWebShowsAtTheMarginsLoadsGoesBackAndCloses() {
        final List<NXToyResult> results = new ArrayList<>();
        // The Rect's left, top, right and bottom become the overlay's four margins. The overlay is
        // the decor view's last child, and the show result arrives at once.
        account.showCustomWeb(activity, new Rect(10, 20, 30, 40), results::add);
        NXPCustomWebViewManager manager = NXPCustomWebViewManager.getInstance();
        assertTrue(manager.isShowing());
        assertTrue(results.get(0) instanceof NXShowCustomWebResult);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        NXPCustomWebView overlay = (NXPCustomWebView) decor.getChildAt(decor.getChildCount() - 1);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(20, margins.topMargin);
        assertEquals(30, margins.rightMargin);
        assertEquals(40, margins.bottomMargin);

        // The body "id=7" is posted to the URL. The listener is not answered until the page
        // finishes, so results holds one entry until onPageFinished adds the GoUrl result.
        account.goCustomWebUrl(page + "/event", "id=7", results::add);
        WebView webView = (WebView) overlay.getChildAt(0);
        WebPageTest.PostRecordingWebView shadow = Shadow.extract(webView);
        assertEquals(page + "/event", shadow.postedUrl);
        assertEquals(1, results.size());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page + "/event");
        assertTrue(results.get(1) instanceof NXPGoUrlCustomWebResult);

        // Because back is possible, goBack calls the WebView's goBack once and adds the third
        // result.
        shadowOf(webView).setCanGoBack(true);
        manager.goBack(results::add);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(3, results.size());

        // Closing removes the overlay from the decor view, which gives index -1, and the manager
        // no longer reports itself as showing.
        account.closeCustomWeb(results::add);
        assertTrue(results.get(3) instanceof NXCloseCustomWebResult);
        assertFalse(manager.isShowing());
        assertEquals(-1, decor.indexOfChild(overlay));
    }

    @Test
    public void offerwallOpensWithItsTitleAndHelpAndReportsItsClose() throws Exception {
        // The offerwall preference "Y" makes isAvailableOfferwall true.
        NXToyCommonPreferenceController.getInstance().setOfferwall("Y");
        assertTrue(account.isAvailableOfferwall());
        final List<NXToyCloseResult> closes = new ArrayList<>();
        account.showOfferwall(activity, closes::add);
        Dialog offerwall = CoreTest.dialog(activity, NXPOfferwallDialog.TAG);
        WebView webView = pageView(NXPOfferwallDialog.TAG);
        assertEquals(page + "/offerwall", shadowOf(webView).getLastLoadedUrl());
        // The title follows the page that has started: "Offerwall" for the main page and "Help"
        // for its help page, which the back button loads.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page + "/offerwall", null);
        assertEquals("Offerwall", ((TextView) offerwall.findViewById(R.id.title)).getText().toString());

        offerwall.findViewById(R.id.backBtn).performClick();
        assertEquals(page + "/offerwall/help", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page + "/offerwall/help", null);
        assertEquals("Help", ((TextView) offerwall.findViewById(R.id.title)).getText().toString());

        // The page asks for a game that is not installed, on a device without a store app: nothing opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Object bridge = shadowOf(webView).getJavascriptInterface("Offerwall");
        Method launch = bridge.getClass().getMethod("CallOnTargetGame", String.class, String.class);
        launch.setAccessible(true);
        launch.invoke(bridge, "Other game", "com.example.othergame");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After closing and idling, the listener gets screen name "offerwall" with the
        // ShowOfferwall tag, and the dialog is gone.
        offerwall.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("offerwall", closes.get(0).screenName);
        assertEquals(NXToyRequestTag.ShowOfferwall.getValue(), closes.get(0).requestTag);
        assertNull(CoreTest.dialog(activity, NXPOfferwallDialog.TAG));
    }

    @Test
    public void commonShareStartsAChooserWithSubjectTextAndImage() {
        account.commonShare(activity, "New record", "I scored 9000", "/sdcard/shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("New record", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 9000", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.getType());
    }
}

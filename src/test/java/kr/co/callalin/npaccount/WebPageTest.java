/*
 * Robolectric tests that open pages through NPAccount and then act as the browser would. Each test
 * finds the shown dialog by NXPWebDialog.TAG, takes its WebView as the first child of
 * webViewContainer, and calls that WebView's client callbacks directly, such as URL overrides,
 * popup windows, file choosers, JS confirms and load errors. It then checks the dialog's views,
 * the WebView shadow and what listeners received. PostRecordingWebView is registered as the
 * WebView shadow for the whole class, so posted form data can be read back.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.PostRecordingWebView.class)
public class WebPageTest {
    /** Records postUrl, which Robolectric's WebView does not keep. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields stay null until postUrl is called, and a later call overwrites them.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * The body only stores its arguments. The first test expects getLastLoadedUrl to stay null
         * after a post, so the dialog must send post data through postUrl alone.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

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
     * Tests expect null here once the page has been closed, so this helper also checks that a
     * dialog is gone.
     */
    private Dialog shownDialog() {
        return CoreTest.dialog(activity, NXPWebDialog.TAG);
    }

    /**
     * Assumes the visible WebView is the container's first child. The popup test relies on a popup
     * taking that place and the main view returning when the popup closes.
     */
    private static WebView webViewOf(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    @Test
    public void showWebOpensTheUrlWithItsTitleAndPostsData() throws Exception {
        account.showWeb(activity, "Notice", page + "/notice");
        Dialog dialog = shownDialog();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // A title-and-URL page is expected to arrive through loadUrl, which the shadow records.
        assertEquals(page + "/notice", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
        // A secure page may not load insecure scripts or resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webViewOf(dialog).getSettings().getMixedContentMode());
        // No looper idle comes between closeWeb and the check below, so the dialog must already be
        // gone when closeWeb returns.
        account.closeWeb();
        assertNull(shownDialog());

        // With post data the page is expected to go through postUrl. The bytes are decoded as
        // UTF-8 and must come back as the same "a=1&b=2" string.
        account.showWeb(activity, "Form", page + "/form", "a=1&b=2");
        PostRecordingWebView webView = Shadow.extract(webViewOf(shownDialog()));
        assertEquals(page + "/form", webView.postedUrl);
        assertEquals("a=1&b=2", new String(webView.postedData, "UTF-8"));
        // A posted page must not also be loaded with loadUrl.
        assertNull(webView.getLastLoadedUrl());
        account.closeWeb();

        // Headers set after the post data leave the post data in place.
        account.showWeb(activity, new NXPWebInfo.Builder(page + "/form").setPostData("c=3")
                .setHeaders(Collections.singletonMap("x-game", "1")).build(), null);
        // This is the WebView of a new dialog, since the previous one was closed above. Its shadow
        // holds only this page's post.
        webView = Shadow.extract(webViewOf(shownDialog()));
        assertEquals("c=3", new String(webView.postedData, "UTF-8"));
    }

    @Test
    public void webInfoChoosesTheLayoutRunsSchemeActionsAndReportsTheClose() {
        final List<String> actions = new ArrayList<>();
        final List<NXToyCloseResult> closes = new ArrayList<>();
        NXPWebInfo webInfo = new NXPWebInfo.Builder(page + "/event")
                .setFullScreen(true)
                .addScheme("mygame://", (scheme, data) -> actions.add(scheme + "|" + data)).build();
        account.showWeb(activity, webInfo, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                closes.add(result);
            }
        });
        Dialog dialog = shownDialog();
        // The full-screen layout has a close button and no title view.
        assertNotNull(dialog.findViewById(R.id.btnClose));
        assertNull(dialog.findViewById(R.id.title));

        WebView webView = webViewOf(dialog);
        // Returning true tells the WebView the URL was handled, so it does not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://reward?item=7"));
        assertEquals(1, actions.size());
        assertEquals("mygame://|item=7", actions.get(0));
        // A URL that matches no registered scheme gives false, so the WebView loads it as usual.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "/next"));

        dialog.findViewById(R.id.btnClose).performClick();
        // Work posted to the main thread is run before counting, because the close report is
        // checked only after the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.size());
        // The close result names the screen "webview" and carries the CloseWeb request tag.
        assertEquals("webview", closes.get(0).screenName);
        assertEquals(NXToyRequestTag.CloseWeb.getValue(), closes.get(0).requestTag);

        // Bad JSON reaches NPAccount as null: the close listener hears of it and nothing opens.
        account.showWeb(activity, null, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                closes.add(result);
            }
        });
        // Index 1 is used because the first close above is already in the list.
        assertTrue(closes.get(1).errorCode != 0);
    }

    @Test
    public void eventWebSendsTheSessionHeaders() {
        NXToySession session = new NXToySession();
        session.setNpsn(77L);
        session.setNPToken("token-77");
        // The session is installed before the page opens, because the headers below are expected
        // to come from it.
        NXToySessionManager.getInstance().setSession(session);

        account.showEventWeb(activity, page + "/event");
        Map<String, String> headers = shadowOf(webViewOf(shownDialog())).getLastAdditionalHttpHeaders();
        // The numeric npsn 77 is sent as the text "77". Country and language are only checked for
        // presence, and the OS header only for its prefix.
        assertEquals("77", headers.get("x-toy-npsn"));
        assertEquals("token-77", headers.get("x-toy-nptoken"));
        assertNotNull(headers.get("x-toy-country"));
        assertNotNull(headers.get("x-toy-language"));
        assertTrue(headers.get("x-toy-os").startsWith("Android_"));
    }

    @Test
    public void aFileChosenAfterAPopupClosedReachesThePage() {
        account.showWeb(activity, "Board", page + "/board");
        WebView main = webViewOf(shownDialog());
        // The message targets a main-looper handler and carries the main view's WebViewTransport,
        // as a real window request does.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = main.new WebViewTransport();
        // Arguments mean not a dialog and a user gesture. Returning true accepts the new window.
        assertTrue(shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, open));
        // The popup is now the container's first child.
        WebView popup = webViewOf(shownDialog());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        // Closing the popup puts the main WebView back in first place.
        assertEquals(main, webViewOf(shownDialog()));

        final List<Uri> chosen = new ArrayList<>();
        // The anonymous params give the fewest answers a chooser needs: open mode, no accept
        // types, no capture, and a GET_CONTENT intent to start.
        shadowOf(main).getWebChromeClient().onShowFileChooser(main, uris -> chosen.addAll(Arrays.asList(uris)), new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        // The activity result is fed through the result manager as the activity would pass it on.
        // The test assumes request code 1 is the code the chooser started with.
        NPActivityResultManager.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        // The single chosen content URI must reach the callback given to the main view.
        assertEquals(Arrays.asList(Uri.parse("content://media/photo/1")), chosen);
    }

    @Test
    public void pageAlertsShowTheirMessageAndButtons() {
        // Fixes the OS release string before the page opens, so anything the dialog reads from
        // Build.VERSION.RELEASE is the same on every run.
        ShadowBuild.setVersionRelease("4.4.2");
        account.showWeb(activity, "Board", page + "/board");
        WebView webView = webViewOf(shownDialog());

        // Robolectric runs no code of JsResult, so only the alert itself is checked here.
        JsResult jsResult = new JsResult(null);
        // Returning true means the client shows its own dialog and answers the JsResult itself.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, page + "/board", "Delete it?", jsResult));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Delete it?", ((TextView) alert.findViewById(R.id.alert_text_contents)).getText().toString());
        // A confirm shows a visible "No" button and no title.
        assertEquals("No", ((TextView) alert.findViewById(R.id.alert_btn_negative)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_btn_negative).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.alert_dialog_title).getVisibility());
        alert.findViewById(R.id.alert_btn_negative).performClick();
        // The negative button dismisses the alert.
        assertFalse(alert.isShowing());

        // A page that fails to load shows its error; its OK button closes the page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "Not found", page + "/board");
        alert = ShadowDialog.getLatestDialog();
        assertEquals("Not found", ((TextView) alert.findViewById(R.id.alert_text_contents)).getText().toString());
        // An error alert has no negative button.
        assertEquals(View.GONE, alert.findViewById(R.id.alert_btn_negative).getVisibility());
        alert.findViewById(R.id.alert_btn_positive).performClick();
        assertFalse(alert.isShowing());
        // The positive button closes both the alert and the page dialog.
        assertNull(shownDialog());
    }
}

/*
 * Drives banner, ending-banner, today-popup, promotion, plate and web dialogs through the account
 * object, against a server whose banner groups and game info are seeded once by addBanners. Each
 * test opens a dialog, finds it by tag with shownDialog, clicks its views and checks what the
 * listeners received. loadedBanner reads the HTML that a banner WebView was given, so image paths
 * are checked as text and nothing is fetched. Hide-for-today marks made in one call change what
 * later fetches of the same group return.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static com.callalin.core.CoreTest.click;
import static com.callalin.core.CoreTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.core.CoreTest;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyBannerResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Activity activity;
    private NPAccount account;

    /** The banners' images and links are pages of the Page server; the images are not fetched. */
    @BeforeClass
    public static void addBanners() {
        // Group "3" holds banners 31 and 32. "ending" feeds the closing banner, "today-5" the
        // today popup for 5, and "promotion-spring" the "spring" promotion.
        server.account().addBanner("3", 31, "/page/b31.png", "Go", 1, "/page/event31");
        server.account().addBanner("3", 32, "/page/b32.png", "", 2, "");
        server.account().addBanner("ending", 90, "/page/bye.png", "Rate us", 1, "market://details");
        server.account().addBanner("today-5", 51, "/page/today.png", "", 2, "");
        server.account().addBanner("promotion-spring", 61, "/page/spring.png", "Buy", 1, "");
        // The plate test reads this data back as "Ages 15 and over", a three-icon row and the
        // company number "2026-0001".
        server.account().setGameInfo("Security", 15, Arrays.asList("Violence", "Gambling"), "Callalin", "2026-0001");
    }

    @Before
    public void setUp() {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
    }

    /**
     * The banner WebView is the first child of its container and receives its page through
     * loadDataWithBaseURL, so the shadow's last data string holds the image path.
     */
    private static String loadedBanner(Dialog dialog) {
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(R.id.bannerWebviewContainer)).getChildAt(0);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bannersShowOneByOneHideForTodayAndReportClicks() throws Exception {
        // call passes an AtomicReference setter as the listener and waits for the answer. Group 3
        // holds two banners before anything is hidden.
        NXToyBannerResult group = (NXToyBannerResult) call(a -> account.getBanners(3, a::set));
        assertEquals(2, group.result.banners.size());

        final List<NXToyBannerResult> clicks = new ArrayList<>();
        final List<String> closes = new ArrayList<>();
        account.showBanner(activity, 3, new NPBannerListener() {
            @Override
            public void onBannerClick(NXToyBannerResult result) {
                clicks.add(result);
            }

            @Override
            public void onClose() {
                closes.add("closed");
            }
        });
        Dialog shown = shownDialog(activity, NPFullBannerDialog.TAG);
        assertTrue(loadedBanner(shown).contains("b31.png"));
        assertEquals("Go", ((TextView) shown.findViewById(R.id.bannerWorkOnButtonTextView)).getText().toString());
        // The action button reports only the clicked banner, sn 31, with click type 1, and the
        // dialog stays open.
        click(shown.findViewById(R.id.bannerWorkOnButtonLayout));
        assertEquals(31, clicks.get(0).result.banners.get(0).sn);
        assertEquals(1, clicks.get(0).result.clickType);

        // "Don't show today" on the first banner, then on to the second, and closed.
        click(shown.findViewById(R.id.dontShowTodayLayout));
        click(shown.findViewById(R.id.closeBtn));
        // The same dialog instance moves on to banner 32 after the first close.
        assertTrue(loadedBanner(shown).contains("b32.png"));
        click(shown.findViewById(R.id.closeBtn));
        // onClose fires once, and only after the last banner in the group is closed.
        assertEquals(Arrays.asList("closed"), closes);

        // The mark on banner 31 leaves only 32 in a fresh fetch of group 3.
        group = (NXToyBannerResult) call(a -> account.getBanners(3, a::set));
        assertEquals(1, group.result.banners.size());
        assertEquals(32, group.result.banners.get(0).sn);
    }

    @Test
    public void endingBannerShowsImageOrLogoAndReportsQuitAndCancel() throws Exception {
        // The ending-banner preference "Y" makes showEndingBanner open the closing dialog; "N" at
        // the end skips it.
        NXToyCommonPreferenceController.getInstance().setEndingBanner("Y");
        final List<String> events = new ArrayList<>();
        NPEndingBannerListener listener = new NPEndingBannerListener() {
            @Override
            public void onExit() {
                events.add("exit");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onBannerClick(NXToyBannerResult result) {
                events.add("click " + result.result.banners.get(0).sn);
            }
        };
        account.showEndingBanner(activity, listener);
        Dialog closing = shownDialog(activity, NXPClosingBannerDialog.TAG);
        assertEquals("Rate us", ((TextView) closing.findViewById(R.id.closingBannerCustomButton)).getText().toString());
        // The custom button reports banner 90 and leaves the dialog open; the close button then
        // reports cancel, giving the order click, cancel.
        click(closing.findViewById(R.id.closingBannerCustomButton));
        click(closing.findViewById(R.id.closeBtn));
        assertEquals(Arrays.asList("click 90", "cancel"), events);

        // Without a closing banner the default logo shows; quitting reaches the listener.
        NXPClosingBannerDialog.newInstance(activity, "").showDialog(activity, "logo");
        Dialog logo = shownDialog(activity, "logo");
        assertTrue(((ImageView) logo.findViewById(R.id.closingBannerImageView)).getDrawable() != null);
        click(logo.findViewById(R.id.closingBannerExitButton));
        // Index 2, because the click and the cancel were recorded first.
        assertEquals("exit", events.get(2));

        NXToyCommonPreferenceController.getInstance().setEndingBanner("N");
        account.showEndingBanner(activity, listener);
        // With the preference at "N", onExit is recorded at once, without any dialog or looper
        // idling.
        assertEquals("exit", events.get(3));
    }

    @Test
    public void todayPopupAndPromotionsShowWhatTheServerHoldsAndReportToTheirOwnCaller() throws Exception {
        final List<String> earlier = new ArrayList<>();
        // This listener, set earlier on the banner manager, must hear nothing from showToday or
        // showPromotion, as the check at the end confirms.
        NXBannerManager.getInstance(activity).setBannerListener(new NPBannerListener() {
            @Override
            public void onBannerClick(NXToyBannerResult result) {
                earlier.add("click");
            }

            @Override
            public void onClose() {
                earlier.add("closed");
            }
        });
        final List<NXToyResult> heard = new ArrayList<>();
        // heard[0] is the loaded banner result, which arrives before any clicks; closing adds an
        // NXToyCloseResult as heard[1].
        account.showToday(activity, 5, false, heard::add);
        Dialog shown = shownDialog(activity, NPFullBannerDialog.TAG);
        assertEquals(51, ((NXToyBannerResult) heard.get(0)).result.banners.get(0).sn);
        assertTrue(loadedBanner(shown).contains("today.png"));
        click(shown.findViewById(R.id.dontShowTodayLayout));
        click(shown.findViewById(R.id.closeBtn));
        assertTrue(heard.get(1) instanceof NXToyCloseResult);

        // Marked for today: left out, unless the game asks to ignore the mark.
        assertTrue(((NXToyBannerResult) call(a -> account.showToday(activity, 5, false, r -> a.compareAndSet(null, r)))).result.banners.isEmpty());
        heard.clear();
        // Passing true ignores today's mark, so banner 51 shows again.
        account.showToday(activity, 5, true, heard::add);
        shown = shownDialog(activity, NPFullBannerDialog.TAG);
        assertTrue(loadedBanner(shown).contains("today.png"));
        assertEquals(51, ((NXToyBannerResult) heard.get(0)).result.banners.get(0).sn);
        click(shown.findViewById(R.id.closeBtn));

        heard.clear();
        // "spring" loads the server group "promotion-spring". heard[0] is the load result and
        // heard[1] the click on banner 61.
        account.showPromotion(activity, "spring", heard::add);
        shown = shownDialog(activity, NPFullBannerDialog.TAG);
        assertTrue(loadedBanner(shown).contains("spring.png"));
        click(shown.findViewById(R.id.bannerWorkOnButtonLayout));
        assertEquals(61, ((NXToyBannerResult) heard.get(1)).result.banners.get(0).sn);
        assertTrue(earlier.isEmpty());
    }

    @Test
    public void gameInfoPlateWebPlateAndCustomerServicePlate() throws Exception {
        final List<NXToyResult> closes = new ArrayList<>();
        // All three callbacks point at the same list, so closes counts every report. After the
        // close button is clicked and the looper is idled, three reports arrive.
        account.showPlate(activity, NPAccount.PLATE_TYPE_GAME_INFO, null, closes::add, null, closes::add, closes::add);
        Dialog info = shownDialog(activity, NPGameInfoDialog.TAG);
        assertEquals("Ages 15 and over", ((TextView) info.findViewById(R.id.gameInfoAgeRating)).getText().toString());
        assertEquals(3, ((ViewGroup) info.findViewById(R.id.gameInfoIconRow)).getChildCount());
        assertEquals("2026-0001", ((TextView) info.findViewById(R.id.gameInfoCompanyNo)).getText().toString());
        click(info.findViewById(R.id.closeBtn));
        // Close reports are posted to the main looper, so they are only visible after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, closes.size());
        assertTrue(closes.get(0) instanceof NXToyCloseResult);
        // Without game info the plate still opens, under its default title.
        NPGameInfoDialog.newInstance(activity, null).showDialog(activity, NPGameInfoDialog.TAG);
        info = shownDialog(activity, NPGameInfoDialog.TAG);
        assertEquals("Setting", ((TextView) info.findViewById(R.id.title)).getText().toString());
        click(info.findViewById(R.id.closeBtn));

        Map<String, Object> params = new HashMap<>();
        params.put("menu", "coupon");
        // Type 2 opens a web dialog on the Page server at /plate with the params first and the
        // type appended, giving "menu=coupon&type=2".
        account.showPlate(activity, 2, params, null);
        WebView page = (WebView) ((ViewGroup) shownDialog(activity, NXPWebDialog.TAG).findViewById(R.id.webViewContainer)).getChildAt(0);
        assertEquals(CoreTest.serverUrl(NXPApplicationConfigInterface.ServerType.Page) + "/plate?menu=coupon&type=2", shadowOf(page).getLastLoadedUrl());
        // The web dialog is closed so that the next shownDialog lookup for the same tag finds the
        // customer-service dialog.
        account.closeWeb();

        final List<NXToyResult> actions = new ArrayList<>();
        account.showCustomerService(activity, null, actions::add);
        page = (WebView) ((ViewGroup) shownDialog(activity, NXPWebDialog.TAG).findViewById(R.id.webViewContainer)).getChildAt(0);
        // The client claims the nxplate link and passes its query, "id=4", to the listener as
        // errorDetail.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nxplate://inquiry?id=4"));
        assertEquals("id=4", actions.get(0).errorDetail);
        account.closeWeb();
    }
}

/*
 * Exercises product listing, payment, serverless finishing and restore through the account object
 * after a guest login, against a class-wide test server. The store billing manager's static paying
 * switch decides whether a purchase is cancelled by the user or completes. pay builds a payment
 * info and waits on billingPayment. A serverless purchase stays unfinished until
 * billingFinishForServerless is called with its stamp token, and restore lists whatever is still
 * unfinished.
 */
package kr.co.callalin.npaccount;

import static com.callalin.core.CoreTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.CoreTest;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.vendor.BillingGoogleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @ClassRule
    public static final CoreTest.StandIn server = new CoreTest.StandIn();
    private Activity activity;
    private NPAccount account;

    @Before
    public void setUp() throws Exception {
        activity = CoreTest.gameActivity();
        account = NPAccount.getInstance(activity);
        CoreTest.loginAsGuest(account, activity);
    }

    @After
    public void stopPaying() {
        // The paying switch is static, so it is reset after each test to keep a paying state from
        // leaking into the next test.
        BillingGoogleManager.setPaying(false);
    }

    private NXToyBillingResult pay(String productId, boolean serverless) throws InterruptedException {
        final NXPPaymentInfo paymentInfo = new NXPPaymentInfo();
        paymentInfo.productId = productId;
        paymentInfo.isServerless = serverless;
        return (NXToyBillingResult) call(a -> account.billingPayment(paymentInfo, activity, a::set));
    }

    @Test
    public void productsComePricedByTheStoreAndUnknownOnesAreNotValid() throws Exception {
        // Unknown ids are still listed, in request order, but flagged not valid. priceAmountMicros
        // is the price times one million, so 1200 KRW reads as 1200000000.
        NXToyBillingResult listed = (NXToyBillingResult) call(a -> account.billingRequestProducts(Arrays.asList("gem_100", "no_such_item"), a::set));
        assertEquals(0, listed.errorCode);
        assertEquals(2, listed.result.products.size());
        assertEquals("gem_100", listed.result.products.get(0).productId);
        assertTrue(listed.result.products.get(0).isValid);
        assertEquals(1200000000L, listed.result.products.get(0).priceAmountMicros);
        assertEquals("KRW", listed.result.products.get(0).priceCurrencyCode);
        assertFalse(listed.result.products.get(1).isValid);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAPaidOneCompletesWithAStampToken() throws Exception {
        // With paying off, the store reports a user cancel, and the transaction state is Canceled.
        NXToyBillingResult cancelled = pay("gem_100", false);
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), cancelled.errorCode);
        assertEquals(NXToyBillingTransaction.State.Canceled, cancelled.result.transaction.state);

        // With paying on, the purchase is verified and carries a non-empty stamp token and a stamp
        // id.
        BillingGoogleManager.setPaying(true);
        NXToyBillingResult paid = pay("gem_550", false);
        assertEquals(0, paid.errorCode);
        assertEquals(NXToyBillingTransaction.State.Verified, paid.result.transaction.state);
        assertFalse(paid.result.transaction.stampToken.isEmpty());
        assertNotNull(paid.result.transaction.stampId);
    }

    @Test
    public void serverlessPaymentFinishesByItsStampTokenAndAnEmptyTokenIsRefused() throws Exception {
        BillingGoogleManager.setPaying(true);
        // A serverless purchase stays unfinished, and its stamp token is what finishes it.
        final String token = pay("starter_pack", true).result.transaction.stampToken;

        NXToyBillingResult finished = (NXToyBillingResult) call(a -> account.billingFinishForServerless(token, a::set));
        assertEquals(0, finished.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, finished.result.transaction.state);
        // A second finish with the same token does not succeed again; it answers with code 24706.
        assertEquals(24706, call(a -> account.billingFinishForServerless(token, a::set)).errorCode);
        assertEquals(Constants.ErrorCode.BillingParameterInvalidError.getValue(), call(a -> account.billingFinishForServerless("", a::set)).errorCode);
    }

    @Test
    public void restoreBringsBackAnUnfinishedStampWithAFreshToken() throws Exception {
        BillingGoogleManager.setPaying(true);
        NXToyBillingTransaction unfinished = pay("gem_100", true).result.transaction;

        // Restore returns the unfinished stamp with its original id and product but a different
        // token. Only the new token is used to finish it.
        NXToyBillingResult restored = (NXToyBillingResult) call(a -> account.billingRestore(activity, false, a::set));
        assertEquals(1, restored.result.transactions.size());
        NXToyBillingTransaction again = restored.result.transactions.get(0);
        assertEquals(unfinished.stampId, again.stampId);
        assertEquals("gem_100", again.productId);
        assertFalse(again.stampToken.equals(unfinished.stampToken));

        call(a -> account.billingFinishForServerless(again.stampToken, a::set));
        // Once the stamp is finished, the short restore overload finds nothing.
        assertTrue(((NXToyBillingResult) call(a -> account.billingRestore(a::set))).result.transactions.isEmpty());
    }

    @Test
    public void promotionBoughtOutsideTheGameIsRestoredOnce() throws Exception {
        // A promotion redeemed on the store side shows up in restore as a starter_pack
        // transaction. Finishing it empties later restores, so it is restored only once.
        BillingGoogleManager.redeemPromotion("starter_pack");
        NXToyBillingResult restored = (NXToyBillingResult) call(a -> account.billingRestore(activity, false, a::set));
        assertEquals(1, restored.result.transactions.size());
        NXToyBillingTransaction promotion = restored.result.transactions.get(0);
        assertEquals("starter_pack", promotion.productId);

        call(a -> account.billingFinishForServerless(promotion.stampToken, a::set));
        assertTrue(((NXToyBillingResult) call(a -> account.billingRestore(a::set))).result.transactions.isEmpty());
    }
}

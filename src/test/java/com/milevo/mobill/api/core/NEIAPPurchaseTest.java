/*
 * Runs whole NEIAP purchases under Robolectric. Setup sets mobill.server.url to the server that
 * MobillServer.start opens, installs Play's billing service with PlayStore.install, and uses a
 * bare Activity as the game. purchase registers the market, app and user, requests an item and
 * builds the IAPActivity that NEIAP starts; payOnPlayScreen then hands a paid result back to that
 * screen. The callback writes result and data into fields, and await polls them, idling the main
 * looper and sleeping between checks. Pointing the server URL at an unreachable port while paying
 * leaves a purchase log that the two resume tests complete later.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.function.Supplier;

import mobill.MobillServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases through the billing library's NEIAP with the billing-server stand-in; Google Play's stand-in is on the
 * device, and a test's own call pays on its purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NEIAPPurchaseTest {
    /**
     * Billing client on the device, used to check that the item was consumed.
     */
    private IInAppBillingService play;
    private Activity game;
    /**
     * Written by the purchase callback; reset to null before each request so await can tell when
     * the next result arrives.
     */
    private INEResult result;
    private Object data;

    @Before
    public void setUp() throws Exception {
        System.setProperty("mobill.server.url", MobillServer.start());
        play = com.android.vending.billing.PlayStore.install();
        game = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void googlePlayPurchasePaidByTheTestIsVerifiedConsumedAndItsLogCleared() throws Exception {
        // The nanoTime suffix gives each run its own user, so purchase logs left by other
        // purchases on the device belong to other users.
        IAPActivity screen = purchase("GG", 1001L, "gg-" + System.nanoTime(), 1000101L);
        payOnPlayScreen(screen);

        assertTrue(result.getResultString(), result.isSuccess());
        // On success data is the receipt JSON; item 1000101 is expected to resolve to the Play SKU
        // sambl_gem_100.
        JSONObject receipt = (JSONObject) data;
        assertEquals("sambl_gem_100", receipt.getString("marketItemId"));
        assertTrue(screen.isFinishing());
        assertConsumedAndLogCleared();
    }

    @Test
    public void purchaseInterruptedBeforeVerificationIsResumedFromItsLogByTheNextPurchase() throws Exception {
        List<PurchaseLog> logs = interruptedPurchase();

        // The same user as the interrupted purchase, read back from the configuration manager; the
        // assertions expect this purchase to resume that user's pending log, returning its
        // paymentSeq.
        purchase("GG", 1001L, InAppConfigurationManager.getInstance().getUserSession().getUserId(), 1000101L);

        assertTrue(result.getResultString(), result.isSuccess());
        assertEquals(logs.get(0).getPaymentSeq(), ((JSONObject) data).getString("paymentSeq"));
        assertConsumedAndLogCleared();
    }

    @Test
    public void retryTransactionVerifiesAndConsumesAnInterruptedPurchase() throws Exception {
        List<PurchaseLog> logs = interruptedPurchase();

        // Cleared first so await waits for this call's callback and not the failed result that
        // interruptedPurchase left behind.
        result = null;
        NEIAP.processesIncompletePurchases(game, (result, data) -> {
            this.result = result;
            this.data = data;
        });
        await(() -> result);

        JSONObject retried = (JSONObject) data;
        // Retried payments come back split into successList and failList; the single interrupted
        // payment must be in successList, and failList must be empty.
        assertEquals(logs.get(0).getPaymentSeq(), retried.getJSONArray("successList").getJSONObject(0).getString("paymentSeq"));
        assertEquals(0, retried.getJSONArray("failList").length());
        assertConsumedAndLogCleared();
    }

    /** A GG purchase paid on Play whose verification the network drops: its log stays, Play keeps it unconsumed. */
    private List<PurchaseLog> interruptedPurchase() throws Exception {
        IAPActivity screen = purchase("GG", 1001L, "gg-" + System.nanoTime(), 1000101L);
        String server = System.setProperty("mobill.server.url", "http://127.0.0.1:1");
        payOnPlayScreen(screen);
        System.setProperty("mobill.server.url", server);
        assertEquals(100, result.getResultCode());
        List<PurchaseLog> logs = PurchaseLogDaoHelperFactory.createInstance().getListBy(PurchaseStatus.PURCHASED,
                InAppConfigurationManager.getInstance().getUserSession());
        // Exactly one PURCHASED log for this session: the payment that the calling test resumes.
        assertEquals(1, logs.size());
        return logs;
    }

    private void assertConsumedAndLogCleared() throws Exception {
        // Arguments: API version 3, empty package name, type inapp, no continuation token; an
        // empty INAPP_PURCHASE_DATA_LIST means Play holds no unconsumed purchase.
        assertTrue(play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // No log may be left for sambl_gem_100 under the current session.
        assertFalse(PurchaseLogDaoHelperFactory.createInstance().hasElements("sambl_gem_100",
                InAppConfigurationManager.getInstance().getUserSession()));
    }

    @Test
    public void testStorePurchaseCompletesWhenThePurchaseDialogIsConfirmed() throws Exception {
        String user = "test-" + System.nanoTime();
        // Called by reflection with the method named as a string; it registers this user with the
        // billing server before the TEST-store purchase.
        ReflectionHelpers.callStaticMethod(MobillServer.class, "acceptTestReceipts", // a test's own call: the member pays
                ClassParameter.from(String.class, user));
        purchase("TEST", 1004L, user, 1000401L);
        // A TEST-store purchase waits on a confirmation dialog, and its positive button completes
        // the payment.
        await(() -> ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> result);

        assertTrue(result.getResultString(), result.isSuccess());
        assertEquals("test_gem_100", ((JSONObject) data).getString("marketItemId"));
    }

    /** Registers the store, app and user as Gamebase does, asks for the item and runs the purchase screen NEIAP starts. */
    private IAPActivity purchase(String store, long appId, String user, long itemSeq) {
        NEIAP.registerMarketId(store);
        NEIAP.registerAppId(appId);
        NEIAP.registerUserId(user);
        result = null;
        NEIAP.requestPurchase(game, NEIAP.createItem(itemSeq, "N/A", 0), (result, data) -> {
            this.result = result;
            this.data = data;
        });
        // NEIAP starts IAPActivity from the game activity, and Robolectric only records that
        // start, so the test builds the screen from the recorded intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        IAPActivity screen = Robolectric.buildActivity(IAPActivity.class, started).setup().get();
        // The screen is ready once any of three things appears: a result, Play's intent-sender
        // request, or a dialog. The ternary turns false into null because await stops only on a
        // non-null value.
        await(() -> result != null || shadowOf(screen).getLastIntentSenderRequest() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null ? true : null);
        return screen;
    }

    /** The user pays on Google Play's purchase screen (a test's own call to the stand-in). */
    private void payOnPlayScreen(IAPActivity screen) throws Exception {
        // The request code of Play's intent sender is reused so onActivityResult matches the
        // screen's own request.
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // Play's screen intent carries the sku and developerPayload, which are passed to
        // InAppBillingService.purchase to build the paid result.
        Intent shown = shadowOf(screen.getApplication()).getNextStartedActivity();
        Intent paid = ReflectionHelpers.callStaticMethod(InAppBillingService.class, "purchase",
                ClassParameter.from(String.class, shown.getStringExtra("sku")),
                ClassParameter.from(String.class, shown.getStringExtra("developerPayload")));
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid);
        await(() -> result);
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds at most; returns the last value, which is null on timeout.
     */
    private static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return value.get();
    }
}

/*
 * Exercises the purchase SDK's InAppPurchase entry with market ONESTORE against a local payment
 * server and products registered with the store helper. setUp starts the server, registers four
 * products with prices, builds a plain game activity, and registers server phase, app id and
 * market. Each test drives the screens by hand: startPurchase takes the purchase screen the game
 * started, storeScreen waits for the store screen it opens, payPending completes a payment, and
 * results are handed back with receiveResult. Callbacks fill Answer objects polled by await, and
 * storePurchases asks the store which purchases of a product remain unconsumed.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.onestore.billing.helper.OneStoreHelper;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import iap.IapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ONE store path (store code ONESTORE) through the purchase SDK's own entry, InAppPurchases.InAppPurchase. */
@RunWith(RobolectricTestRunner.class)
public class IapLegacyAdapterTest {
    /**
     * Item numbers of the four products registered in setUp; the price checks below pair GEM_100
     * with 1100 and STARTER_PACK with 3300.
     */
    private static final long GEM_100 = 1000201, GEM_500 = 1000202, GEM_1000 = 1000203, STARTER_PACK = 1000204;
    /**
     * A static instance; the user id registered on it applies to the requests that follow.
     */
    private final InAppPurchase iap = InAppPurchases.InAppPurchase;
    private Activity game;

    /** What a callback got. */
    private static class Answer<T> {
        T value;
        InAppPurchaseException error;
        /**
         * Set once the callback runs, since value and error can both be null and cannot show that
         * on their own.
         */
        boolean done;

        void set(T value, InAppPurchaseException error) {
            this.value = value;
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server URL is set before any registration or request, so the SDK's calls in each
        // test go to this server.
        System.setProperty("iap.server.url", IapServer.start());
        OneStoreHelper.addProduct("gem_100", "1100");
        OneStoreHelper.addProduct("gem_500", "5500");
        OneStoreHelper.addProduct("gem_1000", "11000");
        OneStoreHelper.addProduct("starter_pack", "3300");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Phase, app id and market are registered in each test before any query or purchase is
        // made.
        iap.registerServerPhase(InAppServer.REAL);
        iap.registerAppId(1002);
        iap.registerMarketId("ONESTORE");
    }

    @Test
    public void aTamperedReceiptIsRefusedAndNotConsumed() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        ActivityController<IapServicePurchaseActivity> screen = startPurchase("tamperer", GEM_500, answer);
        Intent storeScreen = storeScreen(screen);
        Intent paid = payPending();
        // Inserts a digit after the ONE- prefix of orderId, so the purchase data handed back
        // differs from what the store produced.
        paid.putExtra("purchaseData", paid.getStringExtra("purchaseData").replace("\"orderId\":\"ONE-", "\"orderId\":\"ONE-1"));
        shadowOf(screen.get()).receiveResult(storeScreen, Activity.RESULT_OK, paid);
        await(() -> answer.done);

        // The altered receipt is expected to fail with 110, and gem_500's purchase is left
        // unconsumed in the store.
        assertEquals(110, answer.error.getErrorCode());
        assertEquals(1, storePurchases("gem_500").size());
    }

    @Test
    public void leavingTheStoresScreenUnpaidIsAUserCancel() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        ActivityController<IapServicePurchaseActivity> screen = startPurchase("undecided", GEM_100, answer);
        // RESULT_CANCELED with no data is how leaving the store's screen unpaid reaches the
        // purchase screen.
        shadowOf(screen.get()).receiveResult(storeScreen(screen), Activity.RESULT_CANCELED, null);
        await(() -> answer.done);

        assertEquals(InAppExceptionType.USER_CANCEL.getErrorCode(), answer.error.getErrorCode());
        // Nothing was paid, so the store holds no gem_100 purchase.
        assertTrue(storePurchases("gem_100").isEmpty());
    }

    @Test
    public void aLeftoverPurchaseOfAnotherUserBlocksThePurchase() throws Exception {
        // first-owner pays for GEM_1000 but the screen closes before finishing, so an unconsumed
        // gem_1000 purchase stays in the store.
        payAndLeave("first-owner", GEM_1000);

        Answer<JSONObject> answer = new Answer<>();
        // The purchase screen starts, but the store screen is never waited for; the leftover is
        // expected to stop the request with 119 and stay unconsumed.
        startPurchase("second-user", GEM_1000, answer);
        await(() -> answer.done);

        assertEquals(119, answer.error.getErrorCode());
        assertEquals(1, storePurchases("gem_1000").size());
    }

    @Test
    public void retryFinishesAPurchasePaidButNotFinished() throws Exception {
        payAndLeave("returning-user", STARTER_PACK);

        Answer<JSONObject> answer = new Answer<>();
        // Retries unfinished purchases for the current user, returning-user, as startPurchase last
        // registered it.
        iap.processesIncompletePurchases(game, answer::set);
        await(() -> answer.done);

        assertNull(answer.error);
        assertEquals(0, answer.value.getJSONArray("failList").length());
        JSONArray successList = answer.value.getJSONArray("successList");
        assertEquals(1, successList.length());
        assertEquals(STARTER_PACK, successList.getJSONObject(0).getLong("itemSeq"));
        assertEquals(3300.0, successList.getJSONObject(0).getDouble("price"), 0);
        assertEquals("FINISH", IapServer.status(successList.getJSONObject(0).getString("paymentSeq")));
        // The retry must finish the payment on the server and consume it in the store, leaving no
        // starter_pack purchase.
        assertTrue(storePurchases("starter_pack").isEmpty());
    }

    @Test
    public void itemListsJoinTheServersItemsWithTheStoresPrices() throws Exception {
        Answer<JSONArray> purchasable = new Answer<>();
        iap.queryItems(game, purchasable::set);
        Answer<JSONArray> console = new Answer<>();
        iap.queryTCConsoleItems(game, console::set);
        // The two queries run together; await idles the main looper until both callbacks have
        // come.
        await(() -> purchasable.done && console.done);

        assertEquals(5, console.value.length()); // the stopped launch bundle too
        // The fifth console entry is the stopped one, listed with market ONESTORE and status STOP.
        assertEquals("ONESTORE", console.value.getJSONObject(4).getString("marketId"));
        assertEquals("STOP", console.value.getJSONObject(4).getString("usingStatus"));
        assertEquals(4, purchasable.value.length()); // the store does not sell the launch bundle
        JSONObject gems = null;
        // Looks GEM_100 up by itemSeq, since the list's order is not asserted.
        for (int i = 0; i < purchasable.value.length(); i++) {
            if (purchasable.value.getJSONObject(i).getLong("itemSeq") == GEM_100) gems = purchasable.value.getJSONObject(i);
        }
        assertEquals("100 gems", gems.getString("itemName"));
        assertEquals(1100.0, gems.getDouble("price"), 0);
        // Only checks that the text contains 1,100, so the currency symbol and layout around it
        // may vary.
        assertTrue(gems.getString("localizedPrice").contains("1,100"));
    }

    @Test
    public void aPurchaseNeedsAUserAndWaitsForTheOneInProgress() throws Exception {
        Answer<JSONObject> anonymous = new Answer<>();
        // An empty user id makes the request fail at once, inside the call, with 101.
        iap.registerUserId("");
        iap.requestPurchase(game, GEM_100, anonymous::set);
        assertEquals(101, anonymous.error.getErrorCode());

        Answer<JSONObject> first = new Answer<>();
        ActivityController<IapServicePurchaseActivity> screen = startPurchase("hasty", GEM_100, first);
        Answer<JSONObject> second = new Answer<>();
        // While the first purchase is still in progress, a second request fails at once with 117.
        iap.requestPurchase(game, GEM_100, second::set);
        assertEquals(117, second.error.getErrorCode());
        // Waits for the store screen so the first purchase has reached the store before its screen
        // is destroyed.
        storeScreen(screen);
        // Destroying the purchase screen before any result arrives ends the first purchase with
        // 118.
        screen.pause().stop().destroy();
        assertEquals(118, first.error.getErrorCode());
    }

    /** Starts a purchase as the user; returns its purchase screen. */
    private ActivityController<IapServicePurchaseActivity> startPurchase(String userId, long itemSeq, Answer<JSONObject> answer) {
        iap.registerUserId(userId);
        iap.requestPurchase(game, itemSeq, answer::set);
        // Read straight after requestPurchase with no waiting, so the start is expected within
        // that call; getNext removes the entry it returns.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        return Robolectric.buildActivity(IapServicePurchaseActivity.class, started.intent).setup();
    }

    /** Waits until the purchase screen opens the store's purchase screen; returns the store screen's intent. */
    private static Intent storeScreen(ActivityController<IapServicePurchaseActivity> screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen.get());
        // peek leaves the entry in place, so polling does not consume it before it is taken below.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        // The screen opened must carry the store helper's purchase action.
        assertEquals(OneStoreHelper.ACTION_PURCHASE, intent.getAction());
        return intent;
    }

    /** The user pays in the store, then the game closes before the purchase is finished. */
    private void payAndLeave(String userId, long itemSeq) throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        ActivityController<IapServicePurchaseActivity> screen = startPurchase(userId, itemSeq, answer);
        storeScreen(screen);
        // The payment completes but its result intent is never delivered, so the purchase stays
        // paid and unfinished.
        payPending();
        screen.pause().stop().destroy();
        // Destroying the screen ends this purchase with 118, as in the in-progress test.
        assertEquals(118, answer.error.getErrorCode());
    }

    /** The user pays on the store's purchase screen (a test's own call to the stand-in). */
    private static Intent payPending() {
        return ReflectionHelpers.callStaticMethod(OneStoreHelper.class, "payPending");
    }

    /** The store's unconsumed purchases of the product. */
    private List<OneStorePurchase> storePurchases(String productId) {
        List<OneStorePurchase> found = new ArrayList<>();
        // queryPurchases takes a listener interface, which a dynamic proxy implements, treating
        // the first argument of any call as the purchase list; found is returned without waiting,
        // so the answer is expected before queryPurchases returns.
        new OneStoreHelper(game).queryPurchases(5, "inapp", (OneStoreHelper.PurchasesListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {OneStoreHelper.PurchasesListener.class}, (proxy, method, args) -> {
                    for (Object purchase : (List<?>) args[0]) {
                        if (productId.equals(((OneStorePurchase) purchase).getProductId())) found.add((OneStorePurchase) purchase);
                    }
                    return null;
                }));
        return found;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so it
        // gives up after roughly ten seconds; the final assertion fails if the condition never
        // held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}

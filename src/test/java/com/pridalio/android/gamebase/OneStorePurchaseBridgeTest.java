/*
 * Checks one purchase with store code ONESTORE from the Unity bridge to the payment server:
 * initialize with the configuration's store code replaced, guest login, requestPurchase, the
 * purchase screen, the store's screen, the user paying, then the reply and the not-consumed list.
 * The servers are started inside the test and their URLs set as system properties before the game
 * activity is built. Each screen is driven by hand: the test takes the intent one screen started,
 * builds the next activity from it, and hands the paid result back to the purchase screen. The
 * @After step clears the initialized flag.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.iap.legacy.IapServicePurchaseActivity;
import com.pridalio.android.iap.onestore.billing.helper.OneStoreHelper;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import gateway.GatewayServer;
import iap.IapServer;

import static com.pridalio.android.gamebase.GamebaseGatewayTest.async;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.code;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.data;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.message;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.reply;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A ONE store purchase as the game makes it: through the Unity bridge, after initialize (store code ONESTORE) and login. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseBridgeTest {

    /** Other tests find Gamebase not initialized, as a game does before it calls initialize. */
    @After
    public void leaveGamebaseUninitialized() {
        ReflectionHelpers.setField(GamebaseCore.getInstance(), "mIsInitialized", false);
    }

    @Test
    public void aPurchaseThroughTheBridgeIsPaidAndThenNotConsumedForThatUser() throws Exception {
        System.setProperty("gamebase.server.url", GatewayServer.start());
        System.setProperty("iap.server.url", IapServer.start());
        // Registers gem_100 at 1100 with the store helper; the receipt's price is checked against
        // this value below.
        OneStoreHelper.addProduct("gem_100", "1100");
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GamebaseGatewayTest.newDevice();
        UnityPlayer.sentMessages.clear();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        // The default configuration carries the quoted store code GG; replacing it with ONESTORE
        // sends the purchase down the store helper's path, and initialize is expected to answer
        // with code 0.
        assertEquals(0, code(async("initialize", 1, GamebaseGatewayTest.configuration(false).replace("\"GG\"", "\"ONESTORE\""))));
        GamebaseGatewayTest.login();

        // The test expects the receipt for item 1000201 to carry gem_100's registered price of
        // 1100.
        UnityMessageReceiver.getAsync(message("requestPurchase", 3, "{\"itemSeq\":1000201}"));
        // The purchase screen is started for a result from the game activity after the async
        // request, so it is polled for on the game's shadow.
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(game).getNextStartedActivityForResult());
        // The controller is kept because the store's screen is started from this activity, and the
        // paid result must be delivered back to it.
        ActivityController<IapServicePurchaseActivity> screen = Robolectric.buildActivity(IapServicePurchaseActivity.class, started.intent).setup();
        // The store's screen intent is kept so the paid result below can be returned against the
        // request that started it.
        Intent storeScreen = waitFor(() -> shadowOf(screen.get()).getNextStartedActivityForResult()).intent;
        // payPending completes the store's pending payment and returns the result intent the store
        // screen sends back.
        Intent paid = ReflectionHelpers.callStaticMethod(OneStoreHelper.class, "payPending"); // a test's own call: the user pays
        // Delivering RESULT_OK with that intent is what lets the purchase screen finish the
        // purchase and answer handle 3.
        shadowOf(screen.get()).receiveResult(storeScreen, Activity.RESULT_OK, paid);
        JSONObject purchase = reply("requestPurchase", 3);

        assertEquals(0, code(purchase));
        JSONObject receipt = data(purchase);
        assertEquals(1000201, receipt.getLong("itemSeq"));
        assertEquals(1100.0, receipt.getDouble("price"), 0);
        // Besides the client's reply, the payment server itself must record this payment as
        // FINISH.
        assertEquals("FINISH", IapServer.status(receipt.getString("paymentSeq")));
        JSONArray notConsumed = new JSONArray(async("requestItemListOfNotConsumed", 4, "").getString("jsonData"));
        // Exactly one unconsumed purchase is listed after payment, and it is matched by purchase
        // token, not just by count.
        assertEquals(1, notConsumed.length());
        assertEquals(receipt.getString("purchaseToken"), notConsumed.getJSONObject(0).getString("purchaseToken"));
    }
}

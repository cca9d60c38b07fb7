/*
 * Drives purchases the way the game sends them, as Unity messages, against a gateway server and a
 * billing server started for each test. The @Before step points both URL properties at those
 * servers, sets up the game activity, registers the three plugin receivers, clears recorded Unity
 * messages, then initializes and logs in a new guest whose id it keeps. The purchase helper sends
 * requestPurchase, waits for the screen it starts, runs that screen and returns the reply for its
 * handle. The @After step clears the initialized flag for later tests.
 */
package com.pridalio.android.gamebase;

import android.content.Intent;

import com.milevo.mobill.api.core.IAPActivity;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import gateway.GatewayServer;
import mobill.MobillServer;

import static com.pridalio.android.gamebase.GamebaseGatewayTest.async;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.code;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.data;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.message;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.reply;
import static com.pridalio.android.gamebase.GamebaseGatewayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Purchases as the game asks for them through the Unity bridge, after initialize and a new guest's login. */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    private String userId;

    @Before
    public void startGameAndLogIn() throws Exception {
        // Both URLs are set before anything is built or initialized, so the calls that follow go
        // to the servers started here.
        System.setProperty("gamebase.server.url", GatewayServer.start());
        System.setProperty("mobill.server.url", MobillServer.start());
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        GamebaseGatewayTest.newDevice();
        // Dropping the messages recorded so far leaves only those produced by this test's own
        // calls.
        UnityPlayer.sentMessages.clear();
        // Handle 1 belongs to initialize; the test body uses handles 3, 4 and 5, so each reply is
        // looked up by a handle no other call shares.
        async("initialize", 1, GamebaseGatewayTest.configuration(false));
        userId = GamebaseGatewayTest.login();
    }

    @After
    public void leaveGamebaseUninitialized() {
        ReflectionHelpers.setField(GamebaseCore.getInstance(), "mIsInitialized", false);
    }

    @Test
    public void onGatePurchaseIsPaidFromTheMembersCashListedAsNotConsumedAndRefusedWhenTheCashIsShort() throws Exception {
        // Switches the store code after login, so the purchases below open the IAPActivity screen
        // that the purchase helper runs.
        GamebaseGatewayTest.sync("setStoreCode", "ONGATE");
        // Credits 1500 to the logged-in member; item 1000301 is paid from this balance.
        ReflectionHelpers.callStaticMethod(MobillServer.class, "addOnGateCash", // a test's own call: the member's cash
                ClassParameter.from(String.class, userId), ClassParameter.from(double.class, 1500));

        // Handle 3: the first purchase succeeds, and its paymentSeq must be the first entry of the
        // not-consumed list.
        JSONObject receipt = data(purchase(3, 1000301));
        JSONArray notConsumed = new JSONArray(async("requestItemListOfNotConsumed", 4, "").getString("jsonData"));
        assertEquals(receipt.getString("paymentSeq"), notConsumed.getJSONObject(0).getString("paymentSeq"));
        // The same item bought again with handle 5 is expected to be refused with code 4004.
        assertEquals(4004, code(purchase(5, 1000301)));
    }

    /** requestPurchase; the purchase screen it starts runs (Robolectric only records the start). */
    private static JSONObject purchase(int handle, long itemSeq) throws Exception {
        // The request is sent asynchronously, so the purchase screen it starts is polled for with
        // waitFor rather than read at once.
        UnityMessageReceiver.getAsync(message("requestPurchase", handle, "{\"itemSeq\":" + itemSeq + "}"));
        Intent started = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Building an activity from the recorded intent runs the purchase screen; no reply for the
        // handle is expected without this step.
        Robolectric.buildActivity(IAPActivity.class, started).setup();
        return reply("requestPurchase", handle);
    }
}

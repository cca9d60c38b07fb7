package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.base.PreferencesUtil;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import gateway.GatewayServer;
import iap.IapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        OneStoreHelper.addProduct("gem_100", "1100");
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferencesUtil.clearAll(RuntimeEnvironment.getApplication()); // a new device: a new guest
        ReflectionHelpers.setField(GamebaseSystemInfo.getInstance(), "mGuestUUID", null);
        UnityPlayer.sentMessages.clear();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        async("initialize", 1, "{\"appID\":\"sambl\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"enablePopup\":false,"
                + "\"enableLaunchingStatusPopup\":false,\"enableBanPopup\":false,\"storeCode\":\"ONESTORE\"}");
        async("login", 2, "{\"providerName\":\"guest\"}");

        UnityMessageReceiver.getAsync(message("requestPurchase", 3, "{\"itemSeq\":1000201}"));
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(game).getNextStartedActivityForResult());
        ActivityController<IapServicePurchaseActivity> screen = Robolectric.buildActivity(IapServicePurchaseActivity.class, started.intent).setup();
        Intent storeScreen = waitFor(() -> shadowOf(screen.get()).getNextStartedActivityForResult()).intent;
        Intent paid = ReflectionHelpers.callStaticMethod(OneStoreHelper.class, "payPending"); // a test's own call: the user pays
        shadowOf(screen.get()).receiveResult(storeScreen, Activity.RESULT_OK, paid);
        JSONObject purchase = reply("requestPurchase", 3);

        assertEquals("", purchase.getString("gamebaseError"));
        JSONObject receipt = new JSONObject(purchase.getString("jsonData"));
        assertEquals(1000201, receipt.getLong("itemSeq"));
        assertEquals(1100.0, receipt.getDouble("price"), 0);
        assertEquals("FINISH", IapServer.status(receipt.getString("paymentSeq")));
        JSONArray notConsumed = new JSONArray(async("requestItemListOfNotConsumed", 4, "").getString("jsonData"));
        assertEquals(1, notConsumed.length());
        assertEquals(receipt.getString("purchaseToken"), notConsumed.getJSONObject(0).getString("purchaseToken"));
    }

    private static String message(String api, int handle, String jsonData) throws Exception {
        return new JSONObject().put("scheme", "gamebase://" + api).put("handle", handle).put("jsonData", jsonData)
                .put("extraData", "").put("gameObjectName", "GameObj").put("requestMethodName", "OnMessage").toString();
    }

    /** Sends the message and waits for Unity's reply; asserts that it carries no error. */
    private static JSONObject async(String api, int handle, String jsonData) throws Exception {
        UnityMessageReceiver.getAsync(message(api, handle, jsonData));
        JSONObject reply = reply(api, handle);
        assertEquals("", reply.getString("gamebaseError"));
        return reply;
    }

    /** Waits, running the main looper, for the message Unity gets under this scheme and handle. */
    private static JSONObject reply(String api, int handle) throws Exception {
        return waitFor(() -> {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] sent : UnityPlayer.sentMessages) {
                    JSONObject message = new JSONObject(sent[2]);
                    if (message.getString("scheme").equals("gamebase://" + api) && message.getInt("handle") == handle) return message;
                }
            }
            return null;
        });
    }

    private static <T> T waitFor(Callable<T> found) throws Exception {
        for (int i = 0; i < 1000; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.call();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }
}

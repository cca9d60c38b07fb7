/*
 * Drives the Unity message receiver the way Unity's C# side does. Each request is a JSON string
 * with scheme, handle, jsonData, extraData and the game object and method to call back. getSync
 * hands its answer back directly. getAsync answers through UnityPlayer.sentMessages, which
 * lastReply reads. Setup builds the game activity, clears the sent list so each test sees only its
 * own replies, and registers the plugins by class name.
 */
package com.pridalio.gamebase.communicator;

import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    @Before
    public void startGame() {
        // Builds and fully starts the game activity first; MainActivityTest shows that this makes
        // it Unity's current activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin.GamebasePlugin");
        UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin.GamebaseAuthPlugin");
    }

    static String message(String scheme, int handle, String jsonData) throws Exception {
        return new JSONObject().put("scheme", scheme).put("handle", handle).put("jsonData", jsonData)
                .put("extraData", "").put("gameObjectName", "GameObj").put("requestMethodName", "OnMessage").toString();
    }

    static JSONObject lastReply() throws Exception {
        // Each sent entry is [game object, method, message]; the first two must echo the request's
        // gameObjectName and requestMethodName.
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("GameObj", sent[0]);
        assertEquals("OnMessage", sent[1]);
        return new JSONObject(sent[2]);
    }

    @Test
    public void syncAndAsyncMessagesReachThePluginsAndBack() throws Exception {
        assertEquals("1.13.0", UnityMessageReceiver.getSync(message("gamebase://getSDKVersion", -1, "")));

        // Before initialize, login is refused with the SDK's "not initialized" error.
        UnityMessageReceiver.getAsync(message("gamebase://login", 3, "{\"providerName\":\"guest\"}"));
        JSONObject reply = lastReply();
        assertEquals("gamebase://login", reply.getString("scheme"));
        assertEquals(3, reply.getInt("handle"));
        // gamebaseError is a JSON string nested inside the reply, so it is parsed a second time to
        // read its code.
        assertEquals(1, new JSONObject(reply.getString("gamebaseError")).getInt("code"));
    }

    @Test
    public void jsonDataThatIsNotJsonGetsErrorFour() throws Exception {
        // Malformed jsonData still gets an async reply on the same scheme, with error code 4, and
        // not a thrown exception.
        UnityMessageReceiver.getAsync(message("gamebase://login", 5, "{not json"));
        JSONObject error = new JSONObject(lastReply().getString("gamebaseError"));
        assertEquals(4, error.getInt("code"));
        assertEquals("com.pridalio.gamebase.androidplugin.GamebaseAuthPlugin", error.getString("domain"));
    }
}

/*
 * Sends web view and alert requests through the receiver and then plays the user's part. The web
 * view activity is captured as a start-for-result intent and built from that intent. URLs are fed
 * to its web view client as if the page had navigated. The page's result is handed back to the
 * game activity, which sends the close reply. Replies are read from the last entry of
 * UnityPlayer.sentMessages, which setup clears.
 */
package com.pridalio.gamebase.gamebaseplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.GamebaseWebViewActivity;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web views and alerts through the bridge: the web view with its scheme events and close reply, the alert event. */
@RunWith(RobolectricTestRunner.class)
public class WebviewAndUtilPluginTest {
    /**
     * The activity that starts the web view for a result and receives its result back.
     */
    private MainActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin.GamebaseWebviewPlugin");
        UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin.GamebaseUtilPlugin");
    }

    /**
     * Unlike UnityBridgeTest's helper, this one takes extraData, which showWebView uses for its
     * scheme list and event handle.
     */
    private static String message(String scheme, int handle, String jsonData, String extraData) throws Exception {
        return new JSONObject().put("scheme", scheme).put("handle", handle).put("jsonData", jsonData)
                .put("extraData", extraData).put("gameObjectName", "GameObj").put("requestMethodName", "OnMessage").toString();
    }

    private static JSONObject lastReply() throws Exception {
        return new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2]);
    }

    @Test
    public void webViewSendsSchemeEventsAndRepliesWhenDismissed() throws Exception {
        UnityMessageReceiver.getAsync(message("gamebase://showWebView", 9,
                "{\"url\":\"https://game.example/event\",\"configuration\":{\"title\":\"Event\",\"isBackButtonVisible\":false}}",
                "{\"schemeList\":[\"mygame://\"],\"schemeEvent\":5}"));
        // The shadow records the start-for-result instead of launching it, so the test builds the
        // page itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GamebaseWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup().get();
        assertEquals("Event", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        // isBackButtonVisible false is expected to give INVISIBLE, which hides the button but
        // keeps its space in the layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.back_button).getVisibility());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://game.example/event", shadowOf(webView).getLastLoadedUrl());

        // The page opens a listed scheme: Unity gets it as a scheme event under the event handle.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://reward?id=3"));
        // shouldOverrideUrlLoading returned true, so the scheme never loads in the web view; the
        // event is sent at once.
        JSONObject event = lastReply();
        assertEquals("gamebase://schemeEvent", event.getString("scheme"));
        assertEquals(5, event.getInt("handle"));
        // The URL goes out unchanged as jsonData, not wrapped in a JSON object.
        assertEquals("mygame://reward?id=3", event.getString("jsonData"));

        // gamebase://dismiss closes the page; its result reaches Unity as the close reply.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://dismiss");
        assertTrue(page.isFinishing());
        // Robolectric doesn't return a finished activity's result by itself; receiveResult passes
        // the page's result code to the game activity under the recorded intent.
        shadowOf(game).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        JSONObject reply = lastReply();
        assertEquals("gamebase://showWebView", reply.getString("scheme"));
        assertEquals(9, reply.getInt("handle"));
        assertEquals("", reply.getString("gamebaseError"));
        // The close reply's extraData is the request's schemeEvent handle, 5, as a string.
        assertEquals("5", reply.getString("extraData"));
    }

    @Test
    public void alertEventRepliesWhenAButtonIsTapped() throws Exception {
        // Sets a display language on the game activity before the alert is built.
        DisplayLanguage.initialize(game, "en");
        UnityMessageReceiver.getAsync(message("gamebase://showAlertEvent", 4, "{\"title\":\"Hi\",\"message\":\"Ready?\"}", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ready?", shadowOf(dialog).getMessage().toString());
        // While the alert shows nothing has been sent; the reply waits for a button.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click before the reply is read.
        ShadowLooper.idleMainLooper();
        JSONObject reply = lastReply();
        assertEquals("gamebase://showAlertEvent", reply.getString("scheme"));
        assertEquals(4, reply.getInt("handle"));
        assertEquals("", reply.getString("gamebaseError"));
    }
}

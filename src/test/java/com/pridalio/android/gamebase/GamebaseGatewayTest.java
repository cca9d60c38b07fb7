package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;
import com.zentavik.google.sambl.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import gateway.GatewayServer;
import push.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Gamebase jobs against the stand-in gateway, through the Unity bridge as the game calls it. Gamebase's
 * singletons and the stand-in's members outlive a test, so each test starts on a new device (a new guest member)
 * and initializes again.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseGatewayTest {
    /**
     * Login payload for the guest provider, used by login() and by raw login messages.
     */
    private static final String GUEST = "{\"providerName\":\"guest\"}";

    @Before
    public void startGame() throws Exception {
        System.setProperty("gamebase.server.url", GatewayServer.start());
        System.setProperty("push.server.url", PushServer.start());
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebaseLaunchingPlugin", "GamebaseNetworkPlugin"}) {
            UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        UnityMessageReceiver.initialize("com.pridalio.gamebase.gamebaseplugin.GamebasePushPlugin");
        // Dropping what an earlier test registered means each handle -1 reply in a test comes from
        // that test's own add calls.
        Gamebase.removeAllObserver();
        Gamebase.removeAllServerPushEvent();
        newDevice();
        // Cleared after newDevice and before initialize, so the only reply is initialize's, which
        // async then removes.
        UnityPlayer.sentMessages.clear();
        // code() reads an empty gamebaseError as 0, so 0 means success.
        assertEquals(0, code(async("initialize", 1, configuration(false))));
    }

    /** Other tests find Gamebase not initialized, as a game does before it calls initialize. */
    @After
    public void leaveGamebaseUninitialized() {
        // The singleton outlives the test, so the flag is reset by reflection so that the next
        // setup runs a real initialize.
        ReflectionHelpers.setField(GamebaseCore.getInstance(), "mIsInitialized", false);
    }

    /** The game on another device: no saved data, another guest. */
    static void newDevice() {
        // Without saved data or the cached UUID, the next guest login is expected to create a new
        // member.
        PreferencesUtil.clearAll(RuntimeEnvironment.getApplication());
        // GamebaseSystemInfo keeps its own copy in mGuestUUID, which is cleared alongside the
        // preferences.
        ReflectionHelpers.setField(GamebaseSystemInfo.getInstance(), "mGuestUUID", null);
    }

    static String configuration(boolean popups) {
        // One flag sets enablePopup, enableLaunchingStatusPopup and enableBanPopup together; the
        // app id sambl and store GG are fixed.
        return "{\"appID\":\"sambl\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"enablePopup\":" + popups
                + ",\"enableLaunchingStatusPopup\":" + popups + ",\"enableBanPopup\":" + popups + ",\"storeCode\":\"GG\""
                + ",\"fcmSenderId\":\"sambl-sender\"}";
    }

    static String message(String api, int handle, String jsonData) throws Exception {
        // jsonData is sent as a string inside the envelope, not as a nested object; gameObjectName
        // and requestMethodName are fixed to GameObj and OnMessage.
        return new JSONObject().put("scheme", "gamebase://" + api).put("handle", handle).put("jsonData", jsonData)
                .put("extraData", "").put("gameObjectName", "GameObj").put("requestMethodName", "OnMessage").toString();
    }

    static String sync(String api, String jsonData) throws Exception {
        // Handle -1 for synchronous calls; the answer is returned as a string, or null when there
        // is none, as for getUserID after logout.
        return UnityMessageReceiver.getSync(message(api, -1, jsonData));
    }

    static JSONObject async(String api, int handle, String jsonData) throws Exception {
        UnityMessageReceiver.getAsync(message(api, handle, jsonData));
        return reply(api, handle);
    }

    /** Waits, running the main looper, for the message Unity gets under this scheme and handle, and takes it. */
    static JSONObject reply(final String api, final int handle) throws Exception {
        return waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The list is locked while it is scanned, so a message added by another thread
                // holding the same lock cannot change it mid-loop.
                synchronized (UnityPlayer.sentMessages) {
                    for (String[] sent : UnityPlayer.sentMessages) {
                        // Each entry is game object, method and payload; the payload at index 2 is
                        // the reply JSON with scheme and handle.
                        JSONObject message = new JSONObject(sent[2]);
                        if (message.getString("scheme").equals("gamebase://" + api) && message.getInt("handle") == handle) {
                            // The match is removed so that a later wait for the same scheme and
                            // handle, such as repeated observer events on -1, finds the next one;
                            // the loop returns right after.
                            UnityPlayer.sentMessages.remove(sent);
                            return message;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper before each check so posted
     * callbacks run; a null result means not yet, and a timeout throws AssertionError.
     */
    static <T> T waitFor(Callable<T> found) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextStartedActivity() throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Each call takes the next started intent from the application's queue, or null if
                // none was started yet.
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
    }

    private static AlertDialog shownDialog() throws Exception {
        return waitFor(new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Only a dialog still showing counts, so a dismissed dialog from an earlier step
                // is not returned.
                return dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
    }

    /** Waits until the kickout's logout has reached the server and cleared the user. */
    private static void awaitLogout() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // getUserID answers null once logged out; the ternary maps that to true and any
                // user id to null, which waitFor treats as not yet.
                return sync("getUserID", "") == null ? true : null;
            }
        });
    }

    /** A person on the sign-in screen the game started: signs in (the dialog's positive button) or presses back. */
    private static Intent onSignInScreen(boolean signIn) throws Exception {
        Intent screen = nextStartedActivity();
        // The activity class comes from the started intent, so the same helper serves the Google
        // and Facebook screens.
        Activity shown = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
        if (signIn) {
            shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            shown.onBackPressed();
        }
        // Idling lets the screen set its result before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the screen's result code and intent to UnityPlayer.currentActivity's
        // onActivityResult; MainActivity passes that on to Gamebase.
        shadowOf(UnityPlayer.currentActivity).receiveResult(screen, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return screen;
    }

    static int code(JSONObject reply) throws Exception {
        String error = reply.getString("gamebaseError");
        // A non-empty gamebaseError is itself a JSON string whose code field holds the error
        // number.
        return error.isEmpty() ? 0 : new JSONObject(error).getInt("code");
    }

    static JSONObject data(JSONObject reply) throws Exception {
        // jsonData is a JSON string inside the reply, so it is parsed a second time.
        return new JSONObject(reply.getString("jsonData"));
    }

    static String login() throws Exception {
        // Guest login on handle 2; returns the member's userId.
        return data(async("login", 2, GUEST)).getJSONObject("member").getString("userId");
    }

    @Test
    public void initializeWithPopupsShowsTheConsoleStatus() throws Exception {
        // The status is set before initialize so both the launching reply and the popup carry it;
        // finally restores 200 for later tests.
        GatewayServer.setStatus(300, "Update to play.");
        try {
            JSONObject launching = data(async("initialize", 2, configuration(true))).getJSONObject("launching");
            assertEquals(300, launching.getJSONObject("status").getInt("code"));
            AlertDialog dialog = shownDialog();
            assertEquals("Update required", shadowOf(dialog).getTitle());
            assertEquals("Update to play.", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button is expected to open the Play listing for this app's package.
            assertEquals("market://details?id=com.zentavik.google.sambl", nextStartedActivity().getDataString());
        } finally {
            GatewayServer.setStatus(200, "In service");
        }
    }

    @Test
    public void guestLoginThenTokenLoginWithTheLastProvider() throws Exception {
        String userId = login();
        assertEquals(userId, sync("getUserID", ""));
        // Initializing again is expected to clear the logged-in user, so the token login below
        // must rely on the saved last provider.
        async("initialize", 3, configuration(false));
        assertNull(sync("getUserID", ""));
        assertEquals(userId, data(async("loginForLastLoggedInProvider", 4, "")).getJSONObject("member").getString("userId"));
        assertEquals("guest", sync("getLastLoggedInProvider", ""));
    }

    @Test
    public void credentialMappingIsAddedAndRemoved() throws Exception {
        login();
        // nanoTime makes the access token different on every run.
        String credential = "{\"provider_name\":\"facebook\",\"access_token\":\"fb-" + System.nanoTime() + "\"}";
        assertEquals(0, code(async("addMappingWithCredentialInfo", 3, credential)));
        // The mapping list is a JSON array in mapping order, guest first.
        assertEquals("[\"guest\",\"facebook\"]", sync("getAuthMappingList", ""));
        assertEquals(0, code(async("removeMapping", 4, "{\"providerName\":\"facebook\"}")));
        assertEquals("[\"guest\"]", sync("getAuthMappingList", ""));
    }

    @Test
    public void logoutKeepsTheMemberAndWithdrawEndsIt() throws Exception {
        String userId = login();
        assertEquals(0, code(async("logout", 3, "")));
        assertNull(sync("getUserID", ""));
        // After logout the same device logs back in as the same member; after withdraw the guest
        // login yields a new userId.
        assertEquals(userId, login());
        assertEquals(0, code(async("withdraw", 4, "")));
        assertNull(sync("getUserID", ""));
        assertNotEquals(userId, login());
    }

    @Test
    public void transferKeyMovesTheGuestMemberToANewDevice() throws Exception {
        String userId = login();
        JSONObject key = data(async("issueTransferKey", 3, "{\"expiresIn\":600}"));
        // The key must be eight letters or digits and last 600 seconds: expirationDate minus
        // regDate is 600000 ms.
        assertTrue(key.getString("transferKey").matches("[a-zA-Z0-9]{8}"));
        assertEquals(600000, key.getLong("expirationDate") - key.getLong("regDate"));
        async("logout", 4, "");
        // On the new device there is no saved guest, so only the key can bring back the original
        // userId.
        newDevice();
        JSONObject transferred = data(async("requestTransfer", 5, "{\"transferKey\":\"" + key.getString("transferKey") + "\"}"));
        assertEquals(userId, transferred.getJSONObject("member").getString("userId"));
        assertEquals("guest", sync("getLastLoggedInProvider", ""));
    }

    @Test
    public void heartbeatResultsReachTheObserverAndABanShowsTheAlert() throws Exception {
        async("initialize", 2, configuration(true));
        sync("addObserver", "");
        String userId = login();
        // Calls the private response handler by reflection with a failed header and no exception;
        // the observer is expected to get type heartbeat with code 6.
        ReflectionHelpers.callInstanceMethod(GamebaseHeartbeat.getInstance(), "onHeartbeatResponse",
                ClassParameter.from(WebSocketResponse.class, new WebSocketResponse("{\"header\":{\"isSuccessful\":false,\"resultCode\":-4010204,\"resultMessage\":\"\"}}")),
                ClassParameter.from(GamebaseException.class, null));
        assertEquals("{\"type\":\"heartbeat\",\"data\":{\"code\":6}}", reply("addObserver", -1).getString("jsonData"));

        GatewayServer.ban(userId, "Abusive chat");
        // Asks for a heartbeat at once rather than waiting for the schedule; with the member
        // banned, the alert activity is expected to start.
        ReflectionHelpers.callInstanceMethod(GamebaseHeartbeat.getInstance(), "requestHeartbeat");
        Intent alert = nextStartedActivity();
        assertEquals(HeartbeatAlertActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<HeartbeatAlertActivity> shown = Robolectric.buildActivity(HeartbeatAlertActivity.class, alert).setup();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The alert is answered and its activity destroyed before the observer event with code 7
        // is awaited.
        shown.pause().stop().destroy();
        assertEquals(7, new JSONObject(reply("addObserver", -1).getString("jsonData")).getJSONObject("data").getInt("code"));
    }

    @Test
    public void statusChangeReachesTheListenersAndRefusesLogin() throws Exception {
        sync("addOnUpdateStatusListener", "");
        sync("addObserver", "");
        GatewayServer.setStatus(303, "Back at 02:00 UTC.");
        try {
            GamebaseLaunching.getInstance().resetLastUpdateTimeToZero();
            JSONObject refused = new JSONObject(async("login", 2, GUEST).getString("gamebaseError"));
            assertEquals(3701, refused.getInt("code"));
            // The refusal nests the launching status 303 under error inside the 3701 error.
            assertEquals(303, refused.getJSONObject("error").getInt("code"));
            assertEquals("{\"code\":303,\"message\":\"Back at 02:00 UTC.\"}", reply("addOnUpdateStatusListener", -1).getString("jsonData"));
            assertEquals("{\"type\":\"launching\",\"data\":{\"code\":303,\"message\":\"Back at 02:00 UTC.\"}}",
                    reply("addObserver", -1).getString("jsonData"));
            // getLaunchingStatus answers the code as a string.
            assertEquals("303", sync("getLaunchingStatus", ""));
        } finally {
            GatewayServer.setStatus(200, "In service");
        }
    }

    @Test
    public void kickoutLogsOutAndTheAlertHoldsThePushEventUntilClosed() throws Exception {
        async("initialize", 2, configuration(true));
        sync("addServerPushEvent", "");
        // true asks for the alert popup, unlike the false passed in the kickout test without a
        // popup.
        assertTrue(GatewayServer.kickout(login(), true));
        Intent alert = nextStartedActivity();
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("The operator has ended your session.", alert.getStringExtra("alertMessage"));
        awaitLogout();
        // The logout has already happened, but no push event reaches Unity until the alert is
        // closed.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        ActivityController<KickoutAlertActivity> shown = Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown.pause().stop().destroy();
        assertEquals("appKickout", data(reply("addServerPushEvent", -1)).getString("type"));
    }

    @Test
    public void networkChangeReachesTheListenerAndTheObserver() throws Exception {
        sync("addOnChangedStatusListener", "");
        sync("addObserver", "");
        Application app = RuntimeEnvironment.getApplication();
        // No active network: NetworkReceiver passes null on, which the assertions expect as code
        // -1 with message undefined.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The broadcast reaches the receiver that NetworkManager registers on the application
        // context for CONNECTIVITY_ACTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("-1", reply("addOnChangedStatusListener", -1).getString("jsonData"));
        assertEquals("{\"type\":\"network\",\"data\":{\"code\":-1,\"message\":\"undefined\"}}", reply("addObserver", -1).getString("jsonData"));
        assertEquals("{\"isConnected\":false}", sync("isConnected", ""));
    }

    @Test
    public void pushIsRegisteredAfterLoginAndAQueryReturnsWhatWasRegistered() throws Exception {
        String push = "{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":true,\"displayLanguageCode\":\"ko\"}";
        // Before login registerPush fails with code 2; after login the same payload succeeds.
        assertEquals(2, code(async("registerPush", 1, push)));
        login();
        assertEquals(0, code(async("registerPush", 3, push)));
        // The query returns the three flags but not displayLanguageCode.
        assertEquals("{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":true}", async("queryPush", 4, "").getString("jsonData"));
    }

    @Test
    public void idPLoginFailuresReachTheCallbackAndFreeTheNextLogin() throws Exception {
        async("initialize", 2, configuration(true));
        String userId = login();
        async("logout", 3, "");
        GatewayServer.ban(userId, "Cheating");
        // Sent raw because the reply comes only after the ban popup is answered; async would wait
        // without ever pressing it.
        UnityMessageReceiver.getAsync(message("login", 4, GUEST));
        AlertDialog popup = shownDialog();
        assertEquals("Banned", shadowOf(popup).getTitle());
        // Nothing reaches Unity while the popup is showing.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(7, code(reply("login", 4)));
        assertEquals("Cheating", new JSONObject(sync("getBanInfo", "")).getString("message"));

        // A credential without a token is not valid auth for the idP: the idP login fails (3201).
        assertEquals(3201, code(async("loginWithCredentialInfo", 5, "{\"provider_name\":\"facebook\"}")));
        String credential = "{\"provider_name\":\"facebook\",\"access_token\":\"fb-" + System.nanoTime() + "\"}";
        assertEquals(0, code(async("loginWithCredentialInfo", 6, credential)));
    }

    @Test
    public void tokenLoginNeedsAPlayableStatus() throws Exception {
        login();
        // Set after login and before initializing again, so the token login meets status 302.
        GatewayServer.setStatus(302, "The service has ended.");
        try {
            async("initialize", 3, configuration(false));
            assertEquals(3701, code(async("loginForLastLoggedInProvider", 4, "")));
        } finally {
            GatewayServer.setStatus(200, "In service");
        }
    }

    @Test
    public void transferKeyMustBeEightLettersOrDigitsAndOnlyAGuestReceivesIt() throws Exception {
        // The key has a character that is not a letter or digit and is refused with code 3.
        assertEquals(3, code(async("requestTransfer", 2, "{\"transferKey\":\"AB12cd3!\"}")));
        String credential = "{\"provider_name\":\"facebook\",\"access_token\":\"fb-" + System.nanoTime() + "\"}";
        assertEquals(0, code(async("loginWithCredentialInfo", 4, credential)));
        // A well-formed key is refused with code 9 for a member who logged in with facebook, not
        // as a guest.
        assertEquals(9, code(async("requestTransfer", 5, "{\"transferKey\":\"AB12cd34\"}")));
    }

    @Test
    public void kickoutWithoutPopupLogsOutAndStopsTheHeartbeatAtOnce() throws Exception {
        sync("addServerPushEvent", "");
        assertTrue(GatewayServer.kickout(login(), false));
        // Without the popup the push event arrives with no alert step in between.
        assertEquals("appKickout", data(reply("addServerPushEvent", -1)).getString("type"));
        awaitLogout();
        // After the logout the scheduled heartbeat field is expected to be null.
        assertNull(ReflectionHelpers.getField(GamebaseHeartbeat.getInstance(), "mScheduledHeartbeat"));
    }

    @Test
    public void googleSignInMapsToTheGuestAndItsAccountLogsTheMemberInAgain() throws Exception {
        String userId = login();
        // Sent raw because the reply comes only after the sign-in screen returns its result.
        UnityMessageReceiver.getAsync(message("addMapping", 3, "{\"providerName\":\"google\"}"));
        onSignInScreen(true);
        assertEquals(0, code(reply("addMapping", 3)));
        assertEquals("[\"guest\",\"google\"]", sync("getAuthMappingList", ""));
        async("logout", 4, "");
        UnityMessageReceiver.getAsync(message("login", 5, "{\"providerName\":\"google\"}"));
        onSignInScreen(true);
        assertEquals(userId, data(reply("login", 5)).getJSONObject("member").getString("userId"));
    }

    @Test
    public void loginsWhileASignInIsOpenAreRefusedUntilItEnds() throws Exception {
        UnityMessageReceiver.getAsync(message("login", 2, "{\"providerName\":\"google\"}"));
        // While the google sign-in on handle 2 is open, other logins get 3010 at once, and the
        // open sign-in still completes afterwards.
        assertEquals(3010, code(async("login", 3, GUEST)));
        assertEquals(3010, code(async("login", 4, GUEST)));
        onSignInScreen(true);
        assertEquals(0, code(reply("login", 2)));
    }

    @Test
    public void cancelledFacebookLoginAsksTheConsolePermissionsAndGivesUserCancel() throws Exception {
        UnityMessageReceiver.getAsync(message("login", 2, "{\"providerName\":\"facebook\"}"));
        Intent screen = onSignInScreen(false);
        // The sign-in intent is expected to carry public_profile and email as its permissions
        // list.
        assertEquals(Arrays.asList("public_profile", "email"), screen.getStringArrayListExtra("permissions"));
        assertEquals(3001, code(reply("login", 2)));
        assertNull(sync("getUserID", ""));
        // A guest login still succeeds after the cancel, so the cancelled sign-in left no login
        // pending.
        login();
    }
}

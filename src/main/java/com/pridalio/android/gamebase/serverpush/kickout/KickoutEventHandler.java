package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles data required to process kickout events. {@link ServerPushEventHandlerFactory} create {@link KickoutEventHandler} and this object run {@link #onReceive } method.
 * <p>
 * {@link KickoutAlertActivity} plays a role of user interface for that.
 */
public class KickoutEventHandler extends ServerPushEventHandler {
    public static final String TAG = KickoutEventHandler.class.getSimpleName();

    /**
     * {@link KickoutAlertActivity} uses this interface. The implementation of {@link KickoutEventHandler} calls #onClose when popup is closed.
     */
    public interface OnKickoutActivityCloseListener {
        void onClose(String stamp);
    }

    /**
     * Static and replaced by every new handler. The activity therefore reports to whichever
     * handler was created last, which looks the stamp up in the shared map.
     */
    private static OnKickoutActivityCloseListener sOnKickoutActivityCloseListener;
    private String mCurrentStamp;
    /**
     * Keyed by push stamp. An entry exists from receipt until onFinished, and blocks duplicate
     * pushes with the same stamp during that time.
     */
    private static Map<String, OnServerPushEventHandlerFinishedListener> sKickoutServerPushEventHashMap = new ConcurrentHashMap<>();

    /**
     * Both values are captured when the handler is created, not when the push is handled.
     */
    public String gamebaseUserId = Gamebase.getUserID();
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    public KickoutEventHandler(ServerPushData serverPushData) {
        super(serverPushData);

        sOnKickoutActivityCloseListener = new OnKickoutActivityCloseListener() {
            @Override
            public void onClose(String stamp) {
                onFinished(stamp);
            }
        };
    }

    public static OnKickoutActivityCloseListener getKickoutActivityCloseListener() {
        return sOnKickoutActivityCloseListener;
    }

    @Override
    public void onReceive(@NonNull OnServerPushEventHandlerFinishedListener listener) {
        String stamp;
        // Checking and inserting under one lock keeps two pushes with the same stamp from both
        // being accepted. The lock is per instance, though, and the map is shared across
        // instances.
        synchronized (this) {
            stamp = mServerPushData.stamp;

            if (sKickoutServerPushEventHashMap.containsKey(stamp)) {
                Logger.d(TAG, "KickoutMessage is already arrived and is on the process.This event is ignored until all processes will be finished.");
                return;
            }

            mCurrentStamp = stamp;
            sKickoutServerPushEventHashMap.put(stamp, listener);
        }

        // Without a logged-in user the kickout steps are skipped and the callback is resolved
        // right away, which also releases the stamp.
        if (gamebaseUserId == null) {
            onFinished(stamp);
            return;
        }

        // Order matters. The socket and heartbeat stop before logout, so no further server traffic
        // is handled after the kickout.
        disconnectWebSocket();
        stopHeartbeat();
        logout();
        if (!enableKickoutPopup()) {
            Logger.d(TAG, "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            // With the popup disabled, the caller's callback is resolved right away instead of
            // waiting for the activity to close.
            onFinished(mCurrentStamp);
            return;
        }

        showKickoutActivity();
    }

    private void onFinished(String stamp) {
        OnServerPushEventHandlerFinishedListener listener = sKickoutServerPushEventHashMap.remove(stamp);
        if (listener != null) {
            Logger.d(TAG, "Resolving kickout callback.");
            listener.onFinished(makeServerPushEventMessage());
        }
    }

    /**
     * Starts Kickout Activity which shows alert popup for kickout.
     */
    private void showKickoutActivity() {
        // Resolve the callback here too, otherwise the stamp would stay locked in the map forever.
        if (context == null) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            onFinished(mCurrentStamp);
            return;
        }

        String title;
        String message;
        String close;
        // Any failure, such as missing maps, missing languages or a wrong cast, falls back to the
        // built-in text. A missing key instead yields null without an exception.
        try {
            title = popupText("title");
            message = popupText("message");
            close = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");
            title = "";
            message = "YOU KICKED OUT.";
            close = "OK";
        }
        Intent intent = new Intent(context, KickoutAlertActivity.class);
        // NEW_TASK is required to start an activity from an application context. CLEAR_TOP reuses
        // an existing alert in the task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", title);
        intent.putExtra("alertMessage", message);
        intent.putExtra("alertButtonText", close);
        intent.putExtra("stamp", mCurrentStamp);
        context.startActivity(intent);
    }

    /**
     * Extracts and returns text matched to language using {@link Gamebase}'s properties.
     *
     * @param key key to extract
     *
     * @return extracted text
     *
     * @throws Exception
     */
    private String popupText(String key) throws Exception {
        String language = Gamebase.getDisplayLanguageCode();

        // A missing popup map gives empty title and message rather than the fallback text.
        if (mServerPushData.popupMap == null) {
            return "";
        }

        String defaultLanguage = (String) mServerPushData.popupMap.get("defaultLanguage");
        Map<String, Object> messageMap = (Map<String, Object>) mServerPushData.popupMap.get("messages");
        // The display language is tried first, then the server's defaultLanguage. If neither
        // exists, the next line throws a NullPointerException.
        Map<String, Object> languageMap = (Map<String, Object>) messageMap.get(language);
        if (languageMap == null) {
            Logger.i(TAG, "ServerPushMessage does not have the text with displayLanguage(" + language + ").");
            Logger.i(TAG, "Instead of the displayLanguage(" + language + "), server push default language(" + defaultLanguage + ") will be set.");
            languageMap = (Map<String, Object>) messageMap.get(defaultLanguage);
        }
        return (String) languageMap.get(key);
    }

    /**
     * Disconnects websocket when server push message's configuration terms is true.
     */
    private void disconnectWebSocket() {
        if (mServerPushData.isDisconnect == true) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    /**
     * Stops heartbeat when server push message's configuration terms is true.
     */
    private void stopHeartbeat() {
        if (mServerPushData.isStopHeartbeat == true) {
            GamebaseHeartbeat.getInstance().stop();
        }
    }

    /**
     * Check if application is allowed to show kickout popup.
     *
     * @return does application allow to show the kickout popup
     */
    private boolean enableKickoutPopup() {
        return mServerPushData.isPopup;
    }

    /**
     * Logouts an user when server push message's configuration terms is true.
     */
    private void logout() {
        if (mServerPushData.isLogout == true) {
            // Logout is skipped without a context. The rest of the kickout flow still proceeds.
            if (context == null) {
                Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }
            // Null arguments mean no activity and no completion callback for the logout.
            Gamebase.logout(null, null);
        }
    }
}

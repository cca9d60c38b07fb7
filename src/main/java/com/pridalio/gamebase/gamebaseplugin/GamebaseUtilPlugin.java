/*
 * Exposes Gamebase.Util toasts and alert dialogs to the Unity side, each registered with
 * DelegateManager under a scheme string as an asynchronous handler. Every handler first pulls a
 * title, message or duration out of jsonData with JSONObject, then shows the UI on
 * UnityPlayer.currentActivity. Only showAlertEvent ever answers Unity: it posts a NativeMessage
 * when a dialog button is clicked. The toast and plain alert handlers send nothing back and only
 * log their failures.
 */
package com.pridalio.gamebase.gamebaseplugin;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GamebaseUtilPlugin {
    /**
     * Scheme keys for the four handlers registered in the constructor.
     */
    private class GamebaseUtil {

        public static final String UTIL_API_SHOW_TOAST = "gamebase://showToast";
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
    }

    /**
     * Duration codes the Unity side sends in the duration field; showToastWithType maps them to
     * Android's Toast lengths.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    private String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    public GamebaseUtilPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                showToast(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                showToastWithType(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                showAlert(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                showAlertEvent(unityMessage);
            }
        });
    }

    /**
     * A JSON error or a failure in the SDK call is only logged here, and no message is sent back
     * in any case, so the Unity caller gets no completion or error signal.
     */
    private void showAlert(final UnityMessage unityMessage) {
        String title = "";
        String message = "";

        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);

            // optString returns an empty string for a missing key, so absent fields show as blank
            // text instead of stopping the alert.
            title = jsonObject.optString("title");
            message = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, title, message);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * The text comes from the message key and a missing duration reads as 0, and duration is
     * passed to the SDK unconverted. Unlike the alert handlers, the showToast call has no try
     * around it, so an exception from it propagates to whatever invoked this delegate.
     */
    private void showToast(final UnityMessage unityMessage) {
        String title = "";
        int duration = 0;
        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);

            title = jsonObject.optString("message");
            duration = jsonObject.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        Gamebase.Util.showToast(UnityPlayer.currentActivity, title, duration);
    }

    private void showToastWithType(final UnityMessage unityMessage) {
        String title = "";
        int duration = 0;
        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);

            title = jsonObject.optString("message");
            duration = jsonObject.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        // Only 0 and 1 are accepted: 0 gives Toast.LENGTH_SHORT and 1 gives Toast.LENGTH_LONG. Any
        // other value, for example 5, shows no toast and logs nothing.
        if (duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(UnityPlayer.currentActivity, title, Toast.LENGTH_SHORT);
        } else if (duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(UnityPlayer.currentActivity, title, Toast.LENGTH_LONG);
        }
    }

    /**
     * Unlike showAlert, this handler reports bad JSON back to Unity, and the click listener is
     * what completes the request.
     */
    private void showAlertEvent(final UnityMessage unityMessage) {
        String title = "";
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);

            title = jsonObject.optString("title");
            msg = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebaseError.INVALID_JSON_FORMAT, domain, e);

            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, title, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sent from the click listener whichever button was pressed, since which is
                    // ignored. The error and payload are null, so the reply only signals that a
                    // button was clicked.
                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, null, null, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }
}

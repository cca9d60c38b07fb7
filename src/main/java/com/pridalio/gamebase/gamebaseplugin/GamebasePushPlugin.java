/*
 * Forwards push registration and push lookup requests from the Unity side to Gamebase.Push. It
 * uses the same scheme-keyed DelegateManager registration as the other plugins. Both handlers are
 * asynchronous: they call the SDK with UnityPlayer.currentActivity and post a NativeMessage to the
 * requesting game object and method when the SDK callback fires. Parse failures and exceptions
 * thrown by the SDK call are reported with GamebasePluginUtil.sendMessage under this class's
 * domain.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;

public class GamebasePushPlugin {
    private class GamebasePush {

        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
    }

    /**
     * domain tags the error replies and prefix starts the log lines; both are derived from the
     * simple class name.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

    public GamebasePushPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                registerPush(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                queryPush(unityMessage);
            }
        });
    }

    /**
     * jsonData is decoded with Gson straight into a PushConfiguration. When jsonData is null the
     * decode is skipped and null is passed to registerPush, so the SDK decides how a missing
     * configuration is handled.
     */
    private void registerPush(final UnityMessage unityMessage) {
        PushConfiguration pushConfiguration = null;
        try {
            if (unityMessage.jsonData != null) {
                // The TypeToken resolves to the plain PushConfiguration type, so this decode
                // behaves like fromJson with PushConfiguration.class.
                Type type = new TypeToken<PushConfiguration>() {
                }.getType();
                pushConfiguration = new Gson().fromJson(unityMessage.jsonData, type);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Malformed JSON ends the request here with INVALID_JSON_FORMAT, and registerPush is
            // not called.
            GamebasePluginUtil.sendMessage(unityMessage, GamebaseError.INVALID_JSON_FORMAT, domain, e);

            return;
        }

        try {
            Gamebase.Push.registerPush(UnityPlayer.currentActivity, pushConfiguration, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException e) {
                    // Registration reports only success or failure, so the reply carries the error
                    // and a null payload.
                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, null, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Reads nothing from jsonData. On success the current configuration comes back as its own
     * toJsonString output; otherwise the payload is an empty string alongside the error.
     */
    private void queryPush(final UnityMessage unityMessage) {
        try {
            Gamebase.Push.queryPush(UnityPlayer.currentActivity, new GamebaseDataCallback<PushConfiguration>() {
                @Override
                public void onCallback(PushConfiguration pushConfiguration, GamebaseException e) {
                    String data = "";
                    if (Gamebase.isSuccess(e) && pushConfiguration != null) {
                        data = pushConfiguration.toJsonString();
                    }

                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }
}

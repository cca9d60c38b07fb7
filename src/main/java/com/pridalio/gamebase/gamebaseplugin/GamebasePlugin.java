/*
 * Connects scheme-keyed requests from the Unity side to the Gamebase SDK. The constructor
 * registers one handler per scheme string with DelegateManager: initialize and setDebugMode as
 * async handlers, which return nothing, and all others as sync handlers whose returned String is
 * the answer. Replies that come later, such as the initialize result, go back through
 * UnityMessageSender to the requester's game object and method, tagged with the request's scheme
 * and handle. Observer and server-push registration store the caller's handle, object name and
 * method in fields. The two listener objects read those fields on every event, so events reach
 * whoever registered last.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GamebasePlugin {
    /**
     * The domain tags error replies built by GamebasePluginUtil.sendMessage, and the prefix starts
     * every warning this class logs; both are derived from the class's simple name.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePlugin.class.getSimpleName());

    /**
     * Routing target for observer events, read by observerListener on every update. It holds -1
     * and null until addObserver runs, and removeObserver resets it to -1 and empty strings rather
     * than null.
     */
    private int observerHandle = -1;
    private String observerGameObjectName = null;
    private String observerRequestMethodName = null;

    /**
     * Routing target for server-push events, read by serverPushEventListener. It follows the same
     * lifecycle as the observer fields but is driven by addServerPushEvent and
     * removeServerPushEvent.
     */
    private int pushEventHandle = -1;
    private String pushEventGameObjectName = null;
    private String pushEventRequestMethodName = null;

    /**
     * These scheme strings are the keys handed to DelegateManager. The add-observer and
     * add-push-event schemes are also stamped onto outgoing event messages, so the Unity side can
     * tell those events apart from ordinary replies.
     */
    private class GamebaseAPI {
        public static final String GAMEBASE_API_INITIALIZE = "gamebase://initialize";
        public static final String GAMEBASE_API_SET_DEBUG_MODE = "gamebase://setDebugMode";
        public static final String GAMEBASE_API_GET_SDK_VERSION = "gamebase://getSDKVersion";
        public static final String GAMEBASE_API_GET_USERID = "gamebase://getUserID";
        public static final String GAMEBASE_API_GET_ACCESSTOKEN = "gamebase://getAccessToken";
        public static final String GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER = "gamebase://getLastLoggedInProvider";
        public static final String GAMEBASE_API_GET_LANGUAGE_CODE = "gamebase://getLanguageCode";
        public static final String GAMEBASE_API_GET_CARRIER_CODE = "gamebase://getCarrierCode";
        public static final String GAMEBASE_API_GET_CARRIER_NAME = "gamebase://getCarrierName";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE = "gamebase://getCountryCode";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM = "gamebase://getCountryCodeOfUSIM";
        public static final String GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE = "gamebase://getCountryCodeOfDevice";
        public static final String GAMEBASE_API_IS_SANDBOX = "gamebase://isSandbox";
        public static final String GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE = "gamebase://setDisplayLanguageCode";
        public static final String GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE = "gamebase://getDisplayLanguageCode";

        public static final String GAMEBASE_API_ADD_OBSERVER = "gamebase://addObserver";
        public static final String GAMEBASE_API_REMOVE_OBSERVER = "gamebase://removeObserver";
        public static final String GAMEBASE_API_ADD_SERVER_PUSH_EVENT = "gamebase://addServerPushEvent";
        public static final String GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT = "gamebase://removeServerPushEvent";
    }

    /**
     * Registration happens only here, so no scheme is dispatched until an instance has been
     * constructed. Each anonymous listener only forwards the UnityMessage to the matching private
     * method through GamebasePlugin.this.
     */
    public GamebasePlugin() {

        // Async handler: initialize answers later through UnityMessageSender from the SDK
        // callback, not through a return value.
        DelegateManager.getInstance().addAsyncDelegate( GamebaseAPI.GAMEBASE_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                GamebasePlugin.this.initialize( message );
            }
        } );
        // Also async, but setDebugMode never sends any reply, whether it succeeds or fails.
        DelegateManager.getInstance().addAsyncDelegate( GamebaseAPI.GAMEBASE_API_SET_DEBUG_MODE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                GamebasePlugin.this.setDebugMode( message );
            }
        } );
        // From here on, every handler is sync and the String it returns is handed straight back as
        // the result of the call.
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_SDK_VERSION, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getSDKVersion( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getUserID( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getAccessToken( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getLastLoggedInProvider( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getLanguageCode( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_CARRIER_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getCarrierCode( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_CARRIER_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getCarrierName( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getCountryCode( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getCountryCodeOfUSIM( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getCountryCodeOfDevice( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_IS_SANDBOX, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.isSandbox( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.setDisplayLanguageCode( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.getDisplayLanguageCode( message );
            }
        } );

        // Observer and push registration are sync and return an empty string at once; the actual
        // events arrive later through the listener objects.
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.addObserver( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_REMOVE_OBSERVER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.removeObserver( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.addServerPushEvent( message );
            }
        } );
        DelegateManager.getInstance().addSyncDelegate( GamebaseAPI.GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                return GamebasePlugin.this.removeServerPushEvent( message );
            }
        } );
    }



    /**
     * Works in two stages: first it parses the request JSON into local settings, then it builds a
     * GamebaseConfiguration and starts the SDK. Each stage has its own error code, so the Unity
     * side can tell a malformed request from a failure inside the SDK call.
     */
    private void initialize(final UnityMessage message) {
        String appId = null;
        String appVersion = null;
        String zoneType = null;
        boolean enablePopup = false;
        boolean enableLaunchingStatusPopup = false;
        boolean enableBanPopup = false;
        String storeCode = null;
        String fcmSenderId = null;
        String displayLanguageCode = null;

        try {
            // The opt* getters never throw for missing keys. For example, {"appID":"x"} yields
            // appVersion "", enablePopup false and displayLanguageCode "". Only jsonData that
            // cannot be parsed at all reaches the catch below.
            JSONObject jsonObject = new JSONObject(message.jsonData);
            appId = jsonObject.optString("appID");
            appVersion = jsonObject.optString("appVersion");
            zoneType = jsonObject.optString("zoneType");
            enablePopup = jsonObject.optBoolean("enablePopup");
            enableLaunchingStatusPopup = jsonObject.optBoolean("enableLaunchingStatusPopup");
            enableBanPopup = jsonObject.optBoolean("enableBanPopup");
            storeCode = jsonObject.optString("storeCode");
            fcmSenderId = jsonObject.optString("fcmSenderId");
            displayLanguageCode = jsonObject.optString("displayLanguageCode");

        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, exception);
            return;
        }

        try {
            // Every parsed value goes into the builder as-is, so empty strings from absent keys
            // reach the SDK unchanged.
            GamebaseConfiguration.Builder builder = new GamebaseConfiguration.Builder(appId, appVersion);
            builder
                    .setZoneType(zoneType)
                    .enablePopup(enablePopup)
                    .enableLaunchingStatusPopup(enableLaunchingStatusPopup)
                    .enableBanPopup(enableBanPopup)
                    .setStoreCode(storeCode)
                    .setFCMSenderId(fcmSenderId)
                    .setDisplayLanguageCode(displayLanguageCode);
            GamebaseConfiguration configuration = builder.build();

            // UnityPlayer.currentActivity supplies the Activity. A synchronous throw from the
            // builder, build() or this call lands in the second catch.
            Gamebase.initialize(UnityPlayer.currentActivity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
                @Override
                public void onCallback(LaunchingInfo launchingInfo, GamebaseException Exception) {
                    String jsonDataString = "";
                    // The payload stays an empty string unless the call succeeded and the info is
                    // non-null. Either way the reply is sent, with the SDK exception attached, so
                    // a failure still answers the pending request.
                    if(Gamebase.isSuccess(Exception) == true && launchingInfo != null) {
                        jsonDataString = launchingInfo.toJsonString();
                    }

                    // Reusing the request's scheme and handle lets the Unity side match this reply
                    // to the call that started it.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, Exception, jsonDataString, null));
                }
            });
        } catch(Exception exception) {
            // Reports a plugin-side call failure, which is distinct from the JSON error code used
            // in the first catch.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, exception);
        }
    }

    /**
     * Unlike initialize, this uses the strict getBoolean. A missing "isDebugMode" key or a
     * non-boolean value throws, and the debug mode is then left unchanged.
     */
    private void setDebugMode(final UnityMessage message) {
        boolean isDebugMode = false;

        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            isDebugMode = jsonObject.getBoolean("isDebugMode");

            Gamebase.setDebugMode(isDebugMode);
        } catch(Exception exception) {
            // Failures are only logged; the Unity caller gets no reply in any case.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            return;
        }
    }

    /**
     * Shared getter pattern: an exception is logged and turned into an empty-string result. A
     * value returned by the SDK, including null, passes through unchanged.
     */
    private String getSDKVersion(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getSDKVersion();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same fallback as getSDKVersion, so an empty string can mean either no value or a failed
     * call.
     */
    private String getUserID(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getUserID();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same logging and empty-string fallback as the other simple getters.
     */
    private String getAccessToken(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getAccessToken();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same logging and empty-string fallback as the other simple getters.
     */
    private String getLastLoggedInProvider(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getLastLoggedInProvider();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same logging and empty-string fallback as the other simple getters.
     */
    private String getLanguageCode(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getLanguageCode();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    private String getCarrierCode(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getCarrierCode();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    private String getCarrierName(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getCarrierName();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    private String getCountryCode(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getCountryCode();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same logging and empty-string fallback as the other simple getters.
     */
    private String getCountryCodeOfUSIM(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getCountryCodeOfUSIM();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Same logging and empty-string fallback as the other simple getters.
     */
    private String getCountryCodeOfDevice(final UnityMessage message) {
        String ret = "";
        try {
            ret = Gamebase.getCountryCodeOfDevice();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return ret;
    }

    /**
     * Wraps the boolean in a JSON object, for example {"isSandbox":true}. If anything throws, the
     * result is "" rather than JSON, so the Unity side must accept an empty answer.
     */
    private String isSandbox(final UnityMessage message) {
        String ret = "";
        boolean isSandbox = false;

        try {
            isSandbox = Gamebase.isSandbox();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSandbox", isSandbox);

            ret = jsonObject.toString();
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
            return ret;
        }

        return ret;
    }

    /**
     * Here jsonData is used directly as the language code and is not parsed as JSON. For example,
     * jsonData "en" becomes setDisplayLanguageCode("en"). With no try/catch, an exception
     * propagates to whoever dispatched the delegate.
     */
    private String setDisplayLanguageCode(final UnityMessage message) {
        Gamebase.setDisplayLanguageCode(message.jsonData);

        return "";
    }

    /**
     * There is no try/catch here either, and the SDK value is returned unchanged.
     */
    private String getDisplayLanguageCode(final UnityMessage message) {
        return Gamebase.getDisplayLanguageCode();
    }

    /**
     * The routing fields are written before the listener is handed to the SDK, so the first event
     * already has a target. A later call overwrites them, moving delivery to the newer requester.
     */
    private String addObserver(final UnityMessage message) {
        try {
            observerHandle = message.handle;
            observerGameObjectName = message.gameObjectName;
            observerRequestMethodName = message.requestMethodName;
            // The same observerListener instance is passed on every call.
            Gamebase.addObserver(observerListener);
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return "";
    }

    /**
     * The fields are reset before the listener is unregistered, and the request message itself is
     * not read. Any registrant's removal ends delivery for all of them, because they share one set
     * of fields.
     */
    private String removeObserver(final UnityMessage message) {
        try {
            observerHandle = -1;
            observerGameObjectName = "";
            observerRequestMethodName = "";
            Gamebase.removeObserver(observerListener);
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return "";
    }

    /**
     * Mirrors addObserver for server-push events: the fields are stored first, then the listener
     * is registered. A repeat call redirects events to the newer requester.
     */
    private String addServerPushEvent(final UnityMessage message) {
        try {
            pushEventHandle = message.handle;
            pushEventGameObjectName = message.gameObjectName;
            pushEventRequestMethodName = message.requestMethodName;
            Gamebase.addServerPushEvent(serverPushEventListener);
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return "";
    }

    /**
     * Mirrors removeObserver, resetting the push routing fields to -1 and "" before unregistering
     * the shared listener.
     */
    private String removeServerPushEvent(final UnityMessage message) {
        try {
            pushEventHandle = -1;
            pushEventGameObjectName = "";
            pushEventRequestMethodName = "";
            Gamebase.removeServerPushEvent(serverPushEventListener);
        } catch(Exception exception) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, exception.toString()));
        }

        return "";
    }

    /**
     * A field initializer, so it exists before the constructor body runs and stays the same object
     * for the plugin's lifetime. That sameness is what lets removeObserver unregister what
     * addObserver added.
     */
    private Observer observerListener = new Observer() {
        @Override
        public void onUpdate(final ObserverMessage message) {
            // Null updates are dropped without sending anything to Unity.
            if(message == null) {
                return;
            }

            // The payload is the message's toString() output. The fields are read at send time, so
            // each event goes to the current registrant.
            String jsonData = message.toString();
            // The error is always null, and the scheme is the add-observer constant, not a
            // per-event value.
            UnityMessageSender.getInstance().sendMessage(observerGameObjectName, observerRequestMethodName,
                    new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, observerHandle, null, jsonData, null));
        }
    };

    /**
     * Same design as observerListener, routed through the push fields and tagged with the
     * add-push-event scheme.
     */
    private ServerPushEvent serverPushEventListener = new ServerPushEvent() {
        @Override
        public void onReceive(final ServerPushEventMessage message) {
            // Null push messages are ignored.
            if(message == null) {
                return;
            }

            String jsonData = message.toString();
            // The handle, object and method are read at delivery time, so a registration made
            // after this listener was created still takes effect.
            UnityMessageSender.getInstance().sendMessage(pushEventGameObjectName, pushEventRequestMethodName,
                    new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, pushEventHandle, null, jsonData, null));
        }
    };
}

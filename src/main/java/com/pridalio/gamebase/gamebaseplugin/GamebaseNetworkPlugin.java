package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseNetworkPlugin {
    /**
     * Routing keys for DelegateManager; the add-listener URI doubles as the API name on pushed
     * connection changes.
     */
    private class GamebaseNetwork {

        public static final String NETWORK_API_GET_TYPE = "gamebase://getType";
        public static final String NETWORK_API_GET_TYPE_NAME = "gamebase://getTypeName";
        public static final String NETWORK_API_IS_CONNECTED = "gamebase://isConnected";
        public static final String NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER = "gamebase://addOnChangedStatusListener";
        public static final String NETWORK_API_REMOVE_ON_CHANGED_STATUS_LISTENER = "gamebase://removeOnChangedStatusListener";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseNetworkPlugin.class.getSimpleName());
    /**
     * Prefix for every warning the handlers log.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseNetworkPlugin.class.getSimpleName());

    /**
     * Single callback target for connection changes, filled by addOnChangedStatusListener and
     * reset to -1 and empty strings by removeOnChangedStatusListener; a later subscription
     * overwrites an earlier one.
     */
    private int handle;
    private String gameObjectName;
    private String requestMethodName;

    /**
     * Registration happens here, so none of the five URIs is handled until an instance exists.
     */
    public GamebaseNetworkPlugin() {
        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return getType(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE_NAME, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return getTypeName(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseNetwork.NETWORK_API_IS_CONNECTED, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return isConnected(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseNetwork.NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return addOnChangedStatusListener(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseNetwork.NETWORK_API_REMOVE_ON_CHANGED_STATUS_LISTENER, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return removeOnChangedStatusListener(unityMessage);
                    }
                });
    }

    // 디바이스의 Connection 상태 타입을 int 형태로 반환
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String getType(UnityMessage unityMessage) {
        // Every handler starts from an empty string and keeps it if the SDK call throws, so
        // callers receive "" on failure rather than an exception.
        String result = "";

        try {
            // The type is turned into text by concatenation, e.g. 1 becomes "1".
            result = Gamebase.Network.getType() + "";
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // 디바이스의 Connection 상태 타입을 String 형태로 반환
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String getTypeName(UnityMessage unityMessage) {
        String result = "";

        try {
            // Concatenating with "" also turns a null name into the text "null" rather than
            // throwing.
            result = Gamebase.Network.getTypeName() + "";
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // 디바이스의 Connection Connected 상태를 boolean 형태로 반환, Connected면 true 반환
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String isConnected(UnityMessage unityMessage) {
        String result = "";

        try {
            JSONObject temp = new JSONObject();
            // Wrapped as JSON, e.g. {"isConnected":true} when the SDK reports a connection.
            temp.put("isConnected", Gamebase.Network.isConnected());
            result = temp.toString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // Connection 상태 변경 이벤트 구독
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String addOnChangedStatusListener(UnityMessage unityMessage) {
        String result = "";

        try {
           // Stored before registering, so the target stays set even if the SDK reports failure or
           // throws.
           handle = unityMessage.handle;
           gameObjectName = unityMessage.gameObjectName;
           requestMethodName = unityMessage.requestMethodName;

            JSONObject temp = new JSONObject();
            // The SDK's answer is returned under isSuccess, e.g. {"isSuccess":true}.
            temp.put("isSuccess", Gamebase.Network.addOnChangedStatusListener(onChangedStatusListener));
            result = temp.toString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // Connection 상태 변경 이벤트 구독해지
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String removeOnChangedStatusListener(UnityMessage unityMessage) {
        String result = "";

        try {
            // Clearing first means a change arriving after this point is sent with handle -1 and
            // empty object and method names.
            handle = -1;
            gameObjectName = "";
            requestMethodName = "";

            JSONObject temp = new JSONObject();
            // Removes the same listener field that the add handler registered.
            temp.put("isSuccess", Gamebase.Network.removeOnChangedStatusListener(onChangedStatusListener));
            result = temp.toString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    /**
     * Shared by add and remove; it reads the handle and names when each change arrives, so it uses
     * the target stored most recently.
     */
    private NetworkManager.OnChangedStatusListener onChangedStatusListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int networkStatus) {
            // The int status becomes the message data as text, e.g. 2 is sent as "2", under the
            // add-listener URI with the stored handle and null in the other two slots.
            NativeMessage message = new NativeMessage(GamebaseNetwork.NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER,
                    handle,
                    null,
                    "" + networkStatus,
                    null);

            // Delivered to whichever game object and method were stored last.
            UnityMessageSender.getInstance().sendMessage(gameObjectName, requestMethodName, message);
        }
    };
}

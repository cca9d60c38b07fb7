package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseLaunchingPlugin {

    /**
     * URIs that DelegateManager uses to route Unity requests to the handlers below; the
     * add-listener URI is also the API name on pushed status updates.
     */
    private class GamebaseLaunching {

        public static final String NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS = "gamebase://getLaunchingInformations";
        public static final String NLAUNCHING_API_GET_LAUNCHING_STATUS = "gamebase://getLaunchingStatus";
        public static final String NLAUNCHING_API_ADD_UPDATE_STATUSLISTENER = "gamebase://addOnUpdateStatusListener";
        public static final String NLAUNCHING_API_REMOVE_UPDATE_STATUSLISTENER = "gamebase://removeOnUpdateStatusListener";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseLaunchingPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLaunchingPlugin.class.getSimpleName());

    /**
     * Callback target for status updates, set by the add handler and reset to -1 and empty strings
     * by the remove handler; only one target is kept, so a second subscription replaces the first.
     */
    private int handle;
    private String gameObjectName;
    private String requestMethodName;

    /**
     * Registration happens here, so none of these URIs is handled until an instance has been
     * constructed.
     */
    public GamebaseLaunchingPlugin() {
        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return getLaunchingInformations(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_STATUS, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return getLaunchingStatus(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_ADD_UPDATE_STATUSLISTENER, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return addOnUpdateStatusListener(unityMessage);
                    }
                });

        DelegateManager.getInstance()
                .addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_REMOVE_UPDATE_STATUSLISTENER, new DelegateManager.SyncListener() {
                    @Override
                    public String onSyncDelegate(final UnityMessage unityMessage) {
                        return removeOnUpdateStatusListener(unityMessage);
                    }
                });
    }

    // 런칭 정보 조회, JSON 문자열로 반환함.
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String getLaunchingInformations(UnityMessage unityMessage) {
        String result = "";

        try {
            // Any exception, including the NullPointerException a null SDK return would raise
            // here, is caught below and leaves the empty string as the result.
            result = Gamebase.Launching.getLaunchingInformations().toJsonString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // 런칭 상태 조회, 상태 코드를 문자열로 반환함.
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String getLaunchingStatus(UnityMessage unityMessage) {
        String result = "";

        try {
            // Concatenating with an empty string turns the status into text, e.g. 3 becomes "3".
            result = Gamebase.Launching.getLaunchingStatus() + "";
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // 런칭 상태 변경 이벤트 구독
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String addOnUpdateStatusListener(UnityMessage unityMessage) {
        String result = "";

        try {
           // The target is stored before the SDK call, so it stays set even if registration
           // reports failure or throws.
           handle = unityMessage.handle;
           gameObjectName = unityMessage.gameObjectName;
           requestMethodName = unityMessage.requestMethodName;

            JSONObject temp = new JSONObject();
            // The SDK's return value is wrapped under isSuccess, e.g. {"isSuccess":true}.
            temp.put("isSuccess", Gamebase.Launching.addOnUpdateStatusListener(launchingOnUpdateListener));
            result = temp.toString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    // 런칭 상태 변경 이벤트 구독해지
    @SuppressWarnings({"PMD.DataflowAnomalyAnalysis", "PMD.CloseResource"})
    private String removeOnUpdateStatusListener(UnityMessage unityMessage) {
        String result = "";

        try {
            // The target is cleared before unregistering, so an update delivered after this point
            // carries handle -1 and empty names.
            handle = -1;
            gameObjectName = "";
            requestMethodName = "";

            JSONObject temp = new JSONObject();
            // Passes the same listener field that the add handler registered.
            temp.put("isSuccess", Gamebase.Launching.removeOnUpdateStatusListener(launchingOnUpdateListener));
            result = temp.toString();
        } catch (Exception ex) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }

        return result;
    }

    /**
     * One listener per plugin instance, shared by add and remove; it reads the target fields when
     * each update arrives, not when it was registered.
     */
    private LaunchingOnUpdateListener launchingOnUpdateListener = new LaunchingOnUpdateListener() {
        @Override
        public void onUpdate(LaunchingStatus launchingStatus) {
            String data = "";
             // A null status is sent as an empty data string instead of JSON.
             if (launchingStatus != null) {
               data = launchingStatus.toJsonString();
             }

            // The message carries the add-listener URI and the stored handle, with the status JSON
            // as its data and the other two slots null.
            NativeMessage message = new NativeMessage(GamebaseLaunching.NLAUNCHING_API_ADD_UPDATE_STATUSLISTENER,
                    handle,
                    null,
                    data,
                    null);

            UnityMessageSender.getInstance().sendMessage(gameObjectName, requestMethodName, message);

        }
    };
}

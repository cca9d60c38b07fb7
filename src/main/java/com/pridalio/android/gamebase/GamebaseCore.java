/*
 * Brings the SDK up in two phases on one shared instance. activeApp() must run first with the
 * Application context; it prepares system info, preferences, lifecycle tracking and network
 * detection, then stores the context. initialize() copies the configuration into
 * GamebaseSystemInfo, hooks up server push events, sets up the WebSocket and launching, and
 * connects the socket. Once connected it runs launching, and only after launching succeeds does it
 * start the auth, purchase and push modules, mark the core initialized and answer the callback.
 * One lazily built scheduled thread pool is shared with the WebSocket and with the launching and
 * heartbeat managers.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class GamebaseCore {

    private static final String TAG = GamebaseCore.class.getSimpleName();

    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count: on a device reporting 4 processors the pool gets 5
     * core threads.
     */
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Set to true only when launching completes without error, and cleared at the start of a
     * repeat initialize().
     */
    private boolean mIsInitialized = false;
    /**
     * Stays null until every step of activeApp() has finished, so initialize() uses it as proof
     * that activeApp() ran.
     */
    private Context mApplicationContext;
    /**
     * Created on first use by getScheduledThreadPool() and kept for the life of the process.
     */
    private ScheduledExecutorService mScheduledThreadPool;

    private GamebaseCore() {
        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    /**
     * Holder idiom: the JVM builds INSTANCE lazily, and only once, when getInstance() first
     * touches this class.
     */
    private static class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    public static GamebaseCore getInstance() {
        return Singleton.INSTANCE;
    }

    public void activeApp(Context applicationContext) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.hasInternetPermissions(applicationContext, false);

        // Only the Application object itself passes; an Activity or other Context throws
        // IllegalStateException here, after the null and internet-permission checks.
        boolean isInstanceToApplicationType = Application.class.isInstance(applicationContext);
        if (isInstanceToApplicationType == false) {
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }

        // Initialize the system of system information management.
        GamebaseSystemInfo.getInstance().initialize(applicationContext);

        // Initialize preferences.
        PreferencesUtil.initialize(applicationContext, "com.pridalio.gamebase");

        // Initialize lifecycle tracking.
        GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);

        // Register network detection.
        GamebaseNetworkManager.getInstance().initialize(applicationContext);

        // Stored last, so if any step above throws, the context stays null and initialize() keeps
        // reporting that activeApp() was not called.
        mApplicationContext = applicationContext;
    }

    /**
     * Completes asynchronously. When a callback is given it receives (null, error) if activeApp()
     * was skipped or the socket fails to connect, the launching error if launching fails, and
     * (launchingInfo, null) on success.
     */
    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Validate.notNull(activity, "activity");

        if (mApplicationContext == null) {
            Logger.e(TAG, "You must call 'activeApp()' before calling initialize().");

            IllegalStateException unknownError = new IllegalStateException("You must call 'activeApp()' before calling initialize().");
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(TAG, GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED, "You must be called 'activeApp()' before initialization.", unknownError);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        // A repeat call is allowed; clearing the flag makes isInitialized() return false until
        // this new run finishes.
        if (isInitialized() == true) {
            Logger.w(TAG, "It has already been initialized.");

            mIsInitialized = false;
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());

        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // Server Push module
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseServerPushEventManager.getInstance().getLifeCycleListener());

        // WebSocket module
        final GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        final String serverUrl = GamebaseSystemInfo.getInstance().getServerUrl();
        // The WebSocket must be given its URL and the shared pool before connect() is called
        // below.
        webSocket.initialize(serverUrl, getScheduledThreadPool());

        // Launching module
        GamebaseLaunching.getInstance().initialize(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);

        // Launching only starts once the socket has connected; a connect error ends the whole flow
        // here.
        GamebaseWebSocket.getInstance().connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(WebSocket socket, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    return;
                }

                // Process launching.
                GamebaseLaunching.getInstance().startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                        if (exception != null) {
                            if (callback != null) {
                                callback.onCallback(launchingInfo, exception);
                            }
                            return;
                        }

                        launchingInfo.getStatus();

                        // Must run after launching succeeds, because the auth setup calls
                        // isSandbox(), which throws while no launching info exists.
                        initializeModules(activity, configuration);

                        mIsInitialized = true;
                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                });
            }
        });
    }

    private void initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        // Authentication module
        GamebaseAuth.getInstance().initialize(
                mApplicationContext,
                GamebaseLaunching.getInstance().isSandbox(),
                configuration.getUIPopupConfiguration().enablePopup,
                configuration.getUIPopupConfiguration().enableBanPopup);

        // Purchase module
        GamebasePurchase.getInstance().init(activity);

        // Push module
        GamebasePush.getInstance().initialize(configuration);
    }

    public boolean isInitialized(){
        return mIsInitialized;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Created lazily without locking; every caller after the first gets the same executor.
     */
    public ScheduledExecutorService getScheduledThreadPool() {
        if (mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }
        return mScheduledThreadPool;
    }

}

/*
 * Holds one process-wide network monitor that wraps a NetworkManager and fans its status changes
 * out to two audiences. initialize must run before any query, because mNetworkManager stays null
 * until then. On each change, the listeners registered here are called first, then an ObserverData
 * tagged "network" is sent to GamebaseObserverManager. The types, the listener set and the wrapped
 * manager are shared through the singleton.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.HashSet;
import java.util.Set;

final class GamebaseNetworkManager {
    private static final String TAG = GamebaseNetworkManager.class.getSimpleName();

    /**
     * Bridges the wrapped NetworkManager's callback into this instance's private onChangedStatus,
     * so the one handler serves both listeners and observers.
     */
    NetworkManager.OnChangedStatusListener mNetworkChangedListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int networkType) {
            GamebaseNetworkManager.this.onChangedStatus(networkType);
        }
    };

    private NetworkManager mNetworkManager;

    /**
     * Kept as a HashSet, so adding the same listener twice leaves one entry and makes register
     * return false.
     */
    private Set<NetworkManager.OnChangedStatusListener> mListeners = new HashSet<NetworkManager.OnChangedStatusListener>();

    private GamebaseNetworkManager() {
    }

    public static GamebaseNetworkManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Calling this again builds a new NetworkManager and attaches the same bridge listener to it.
     * Later queries read the newest one.
     */
    public void initialize(Context context) {
        mNetworkManager = new NetworkManager(context);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    public int getType() {
        return mNetworkManager.getType();
    }

    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }

    /**
     * Reads isConnected at call time rather than from the type argument to pick the log line. The
     * notified type is then also mapped to a text label, for example type 0 gives code 0 with
     * message "mobile".
     */
    private void onChangedStatus(int type) {
        Logger.d(TAG, "onChangedStatus(" + type + ")");
        if (isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        notifyListener(type);

        ObserverData observerData = new ObserverData.Builder("network")
                .code(type)
                .message(networkTypeString(type))
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }

    @Deprecated
    private void notifyListener(int type) {
        Logger.d(TAG, "notifyListener()");
        // Iterates over a copy, so a listener that unregisters itself or another during the
        // callback does not disturb the loop. Null entries are skipped.
        for (final NetworkManager.OnChangedStatusListener listener : new HashSet<NetworkManager.OnChangedStatusListener>(mListeners)) {
            if (listener != null) {
                listener.onChangedStatus(type);
            }
        }
    }

    @Deprecated
    public boolean registerOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    @Deprecated
    public boolean unregisterOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    /**
     * Maps the type to the observer message label: 1 gives "wifi" and 2 gives "any". Both -1 and
     * any value outside -1 to 2 give "undefined".
     */
    private String networkTypeString(int type) {
        switch (type) {
            case -1:
                return "undefined";
            case 0:
                return "mobile";
            case 1:
                return "wifi";
            case 2:
                return "any";
            default:
                return "undefined";
        }
    }

    private static class Singleton {
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }
}

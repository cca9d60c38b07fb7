/*
 * Keeps two registries, keyed by scheme string, of listeners that handle requests from Unity: sync
 * listeners return a string straight to the caller, while async listeners return nothing. Both
 * maps are static, so the instance from getInstance holds no state of its own and only serves as a
 * call target.
 */
package com.pridalio.gamebase.communicator;

import com.pridalio.gamebase.communicator.message.UnityMessage;

import java.util.HashMap;
import java.util.Map;

public class DelegateManager {

    private static DelegateManager instance = null;

    private static Map<String, SyncListener> syncDelegateMap = new HashMap<>();
    private static Map<String, AsyncListener> asyncDelegateMap = new HashMap<>();

    public static  DelegateManager getInstance() {
        if(instance == null) {
            instance = new DelegateManager();
        }

        return instance;
    }

    /**
     * Registering a second listener under the same scheme replaces the first.
     */
    public static void addSyncDelegate(String scheme, SyncListener delegate) {
        syncDelegateMap.put(scheme, delegate);
    }

    /**
     * Returns null when no listener is registered for the scheme.
     */
    public static SyncListener getSyncDelegate(String scheme) {
        return syncDelegateMap.get(scheme);
    }

    public static void addAsyncDelegate(String scheme, AsyncListener delegate) {
        asyncDelegateMap.put(scheme, delegate);
    }

    public static AsyncListener getAsyncDelegate(String scheme) {
        return asyncDelegateMap.get(scheme);
    }



    // 동기 리스너
    public interface SyncListener {
        String onSyncDelegate(UnityMessage msg);
    }

    // 비동기 리스너
    public interface AsyncListener {
        void onAsyncDelegate(UnityMessage msg);
    }
}

/*
 * Acts as the single listener of ActivityLifecycleTracker and relays its foreground and background
 * events to any number of SDK listeners. startTracking() must have run, as activeApp() ensures,
 * before any events arrive; listeners may register before or after it. Listeners are kept in a
 * HashSet, so each is held once and the order in which they are notified is not defined.
 */
package com.pridalio.android.gamebase;

import android.app.Application;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

final class GamebaseLifecycleTracker implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = GamebaseLifecycleTracker.class.getSimpleName();
    
    private final Set<ActivityLifecycleTracker.ActivityLifecycleListener> mListeners = new HashSet<>();

    /**
     * Private Constructor. Use getInstance() method to get object.
     */
    private GamebaseLifecycleTracker() {
    }

    /**
     * Inner static class for Singleton.
     */
    private static class Singleton {
        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    /**
     * Use it when GetSingleton is used.
     *
     * @return com.pridalio.android.gamebase.GamebaseLifecycleTracker
     */

    public static GamebaseLifecycleTracker getInstance() {
        return Singleton.INSTANCE;
    }

    public void startTracking(Application application) {
        Logger.d(TAG, "startTracking()");
        ActivityLifecycleTracker.startTracking(application);
        // This instance becomes the base tracker's listener, so every event passes through the
        // relays below.
        ActivityLifecycleTracker.setActivityLifecycleListener(this);
    }

    public boolean registerActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener,"listener");
        // Returns false if an equal listener is already registered.
        return mListeners.add(listener);
    }

    public boolean unregisterActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener,"listener");
        // Returns false if the listener was not registered.
        return mListeners.remove(listener);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        // Each listener is called in turn on the calling thread; heartbeat and launching restart
        // their work here.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        // The same set is walked for background events, where heartbeat and launching stop their
        // work.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
}

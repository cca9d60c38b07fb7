/*
 * Turns incoming server push data into handlers and delivers each handler's resulting message to
 * every registered ServerPushEvent listener on the main thread. While the app is in the
 * background, new handlers are queued instead of run. They run in arrival order once the lifecycle
 * listener reports a return to the foreground. That queueing depends on the object from
 * getLifeCycleListener being registered with an ActivityLifecycleTracker. Listeners sit in a
 * copy-on-write set, so adding an equal listener twice is rejected with a warning.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseServerPushEventManager {
    private static final String TAG = GamebaseServerPushEventManager.class.getSimpleName();

    /**
     * Copy-on-write set: add returns false for an equal listener already present. Notification
     * iterates over a snapshot, so a listener may add or remove listeners while it is being
     * notified.
     */
    private Set<ServerPushEvent> mServerPushEventListeners = new CopyOnWriteArraySet<ServerPushEvent>();
    public ServerPushEventHandlerFactory mHandlerFactory = new ServerPushEventHandlerFactory();
    private LifeCycleListener mLifeCycleListener = new LifeCycleListener();
    /**
     * Handlers created while in the background, kept in arrival order and emptied by
     * resolvePendingHandlers.
     */
    private List<ServerPushEventHandler> mPendingHandlerArray = new ArrayList<ServerPushEventHandler>();

    private static class Singleton {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }

    public static GamebaseServerPushEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseServerPushEventManager() {
    }

    public void addServerPushEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        if (!mServerPushEventListeners.add(event)) {
            Logger.w(TAG, "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void removeServerPushEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        if (!mServerPushEventListeners.remove(event)) {
            Logger.w(TAG, "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    public void removeAllServerPushEvent() {
        mServerPushEventListeners.clear();
    }

    public void onEvent(ServerPushData data) {
        // The handler is built at once, even when running it is deferred until the app returns to
        // the foreground.
        ServerPushEventHandler handler = mHandlerFactory.create(data);

        if (!mLifeCycleListener.isForeground()) {
            Logger.d(TAG, "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            mPendingHandlerArray.add(handler);
        } else {
            handler.onReceive(mHandlerFinishedListener);
        }
    }

    /**
     * A handler may finish on any thread. Posting to the main looper makes every listener callback
     * run on the main thread.
     */
    private ServerPushEventHandler.OnServerPushEventHandlerFinishedListener mHandlerFinishedListener
            = new ServerPushEventHandler.OnServerPushEventHandlerFinishedListener() {
        @Override
        public void onFinished(final ServerPushEventMessage eventMessage) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyAllListeners(eventMessage);
                }
            });
        }
    };

    /**
     * Each listener call is wrapped on its own, so an exception from one listener is logged and
     * the remaining listeners are still notified.
     */
    public void notifyAllListeners(ServerPushEventMessage message) {
        for (ServerPushEvent event : mServerPushEventListeners) {
            try {
                event.onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public ActivityLifecycleTracker.ActivityLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    private class LifeCycleListener implements ActivityLifecycleTracker.ActivityLifecycleListener {
        /**
         * Starts true, so events that arrive before any lifecycle callback are handled immediately
         * instead of being queued.
         */
        private boolean mIsForeground = true;

        @Override
        public void onEnterForeground() {
            mIsForeground = true;
            resolvePendingHandlers();
        }

        @Override
        public void onEnterBackground() {
            mIsForeground = false;
        }

        public boolean isForeground() {
            return mIsForeground;
        }
    }

    /**
     * Each handler is removed from the queue before it runs, so it is not run again on a later
     * return to the foreground.
     */
    private void resolvePendingHandlers() {
        Iterator<ServerPushEventHandler> itor = mPendingHandlerArray.iterator();

        while (itor.hasNext()) {
            ServerPushEventHandler handler = itor.next();
            itor.remove();
            handler.onReceive(mHandlerFinishedListener);
        }
    }
}

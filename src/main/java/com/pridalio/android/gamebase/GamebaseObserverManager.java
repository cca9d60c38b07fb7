/*
 * Holds one process-wide observer registry and dispatcher. Raw ObserverData, such as network
 * changes, goes to onUpdate, where a handler picked by the factory turns it into an
 * ObserverMessage. The handler then reports back through a shared finished listener, which
 * broadcasts the message to every registered observer. Registration, removal and broadcast all
 * share one concurrent set.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.Observable;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseObserverManager implements Observable {
    private static final String TAG = GamebaseObserverManager.class.getSimpleName();

    /**
     * Uses a copy-on-write set, so observers can be added or removed while notifyAllObservers is
     * iterating. The loop keeps walking the snapshot it started with.
     */
    private Set<Observer> mGamebaseObservers = new CopyOnWriteArraySet<Observer>();

    public ObservableActionHandlerFactory mHandlerFactory = new ObservableActionHandlerFactory();

    /**
     * The single completion hook passed to every handler. Whatever message a handler finishes with
     * is broadcast to all current observers.
     */
    private ObservableActionHandler.OnObservableActionHandlerFinishedListener mHandlerFinishedListener = new ObservableActionHandler.OnObservableActionHandlerFinishedListener() {
        @Override
        public void onFinished(ObserverMessage observerMessage) {
            notifyAllObservers(observerMessage);
        }
    };

    private GamebaseObserverManager() {
    }

    public static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        // Duplicates are judged by the set's equality, so a second add of an equal observer is
        // rejected and only logged.
        if (!mGamebaseObservers.add(observer)) {
            Logger.w(TAG, "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        if (!mGamebaseObservers.remove(observer)) {
            Logger.w(TAG, "Removing Observer failed. Gamebase does not have the observer(" + observer.toString() + ").");
        }
    }

    @Override
    public void removeAllObserver() {
        mGamebaseObservers.clear();
    }

    @Override
    public void onUpdate(ObserverData observerData) {
        // Each update gets a new handler from the factory. Delivery to observers happens only when
        // that handler calls onFinished, which may be later than this return.
        ObservableActionHandler handler = mHandlerFactory.create(observerData);
        handler.onReceive(mHandlerFinishedListener);
    }

    @Override
    public void notifyAllObservers(ObserverMessage observerMessage) {
        for (Observer gamebaseObserver : mGamebaseObservers) {
            // Catching per observer keeps one failing observer from stopping delivery to the rest.
            // The exception is printed and logged, then the loop moves on.
            try {
                gamebaseObserver.onUpdate(observerMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }

    private static class Singleton {
        public static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }
}

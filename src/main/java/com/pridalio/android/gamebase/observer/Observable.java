package com.pridalio.android.gamebase.observer;

/**
 * Keeps the observers, turns each event's ObserverData into an ObserverMessage and hands it to
 * all of them.
 */
public interface Observable {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void removeAllObserver();

    void onUpdate(ObserverData observerData);

    void notifyAllObservers(ObserverMessage observerMessage);
}

package com.pridalio.android.gamebase.observer.launching;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Hands a launching status change on to the observers as it is.
 */
public class LaunchingObservableActionHandler extends ObservableActionHandler {

    public LaunchingObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(final OnObservableActionHandlerFinishedListener listener) {
        // With no listener the message is never built, and the event goes nowhere.
        if (null != listener) {
            listener.onFinished(makeObserverMessage());
        }
    }
}

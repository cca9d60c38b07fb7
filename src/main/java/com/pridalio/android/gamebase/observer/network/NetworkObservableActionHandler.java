/*
 * Passes the message built from the stored observer data straight to the listener once a network
 * action is received.
 */
package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

public class NetworkObservableActionHandler extends ObservableActionHandler {

    public NetworkObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(final OnObservableActionHandlerFinishedListener listener) {
        // With a null listener the message is never built.
        if (null != listener) {
            listener.onFinished(makeObserverMessage());
        }
    }
}

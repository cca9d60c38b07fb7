package com.pridalio.android.gamebase.observer;

/**
 * Told of each network, heartbeat and launching event, as an ObserverMessage.
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}

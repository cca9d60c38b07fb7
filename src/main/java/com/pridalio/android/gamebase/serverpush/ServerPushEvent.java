package com.pridalio.android.gamebase.serverpush;

/**
 * Told of each server push (kickout and the like) once the SDK has handled it.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}

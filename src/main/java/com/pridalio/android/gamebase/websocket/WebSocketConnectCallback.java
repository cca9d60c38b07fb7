package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Called when a connect attempt ends; error is null when the socket is connected.
 */
public interface WebSocketConnectCallback {
    void onCompleted(WebSocket webSocket, GamebaseException error);
}

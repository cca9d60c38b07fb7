/*
 * Defines the calls one connection offers: connect with an address and a timeout in milliseconds,
 * disconnect, a connected check, sending text, and a string tag.
 */
package com.pridalio.android.gamebase.websocket;

/**
 * One WebSocket connection, as WebSocketClient uses it. Events arrive through the listener.
 */
public interface WebSocket {
    void connect(String uri, long timeoutMillis);

    void disconnect();

    boolean isConnected();

    void send(String message);

    void setListener(WebSocketListener listener);

    String getTag();

    interface WebSocketListener {
        void onConnected(WebSocket webSocket);

        void onDisconnected(WebSocket webSocket, int code, String reason);

        void onMessage(WebSocket webSocket, String message);

        void onError(WebSocket webSocket, Exception e);
    }
}

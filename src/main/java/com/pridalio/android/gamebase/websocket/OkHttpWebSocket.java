/*
 * Adapts an OkHttp web socket to the WebSocket interface: connect builds a fresh OkHttp client and
 * opens the socket asynchronously, and an inner OkHttp listener turns the open, text message,
 * close and failure events into calls on the one registered WebSocketListener. The connected flag
 * is written by connect and by these callbacks, which run on OkHttp's threads, and is read through
 * isConnected. disconnect and send act on the socket made by the latest connect, so connect must
 * be called before either of them.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

class OkHttpWebSocket implements WebSocket {
    private static final String TAG = "OkHttpWebSocket";
    private static final int NORMAL_CLOSE_STATUS = 1000;
    private boolean mIsConnected;
    private WebSocketListener mListener;
    private okhttp3.WebSocket mWebSocket;

    /**
     * Zero read and write timeouts are passed to OkHttp, where zero means no timeout, so an open
     * socket is not dropped for lack of traffic.
     */
    private long readTimeout = 0;
    private long writeTimeout = 0;


    @Override
    public void connect(String uri, long timeoutMillis) {
        Log.d(TAG, "connect()");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(uri)
                .build();
        // newWebSocket returns at once while the handshake finishes later on OkHttp's threads, and
        // only onOpen sets the flag to true.
        mWebSocket = client.newWebSocket(request, new WebSocketListenerImpl());
        // Shutting the dispatcher's executor down lets it finish work already handed to it but
        // take no new tasks.
        client.dispatcher().executorService().shutdown();
        mIsConnected = false;
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");
        // 1000 is the normal-closure status; the connected flag stays set until OkHttp reports
        // onClosed.
        mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(String message) {
        Log.d(TAG, "send()");
        mWebSocket.send(message);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);
            mIsConnected = true;
            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");
            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        /**
         * Binary frames are dropped, so only text messages reach the listener.
         */
        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            // do Nothing.
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");
            mIsConnected = false;
            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            Log.e(TAG, Log.getStackTraceString(t));

            mIsConnected = false;
            if (mListener != null) {
                // A Throwable that is not an Exception, such as an Error, is rewrapped with only
                // its message, so its type and stack trace are lost.
                Exception e = (t instanceof Exception)
                        ? (Exception) t
                        : new Exception(t.getMessage());
                mListener.onError(OkHttpWebSocket.this, e);
            }
        }
    }
}

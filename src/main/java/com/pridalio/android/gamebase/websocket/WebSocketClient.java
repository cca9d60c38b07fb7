/*
 * Drives one WebSocket for request and reply traffic. Connects and sends are queued on a
 * single-thread executor, and a one-permit semaphore holds each connect attempt open until the
 * socket listener reports onConnected or onError, so only one handshake runs at a time. Each send
 * first runs a connect, which reuses an open socket or opens one, then writes the JSON message;
 * its callback is kept under the request's transaction id until a reply with that id arrives.
 * Server pushes go to the GamebaseWebSocket singleton, and a close or error fails every request
 * still waiting.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();

    /**
     * Passed to the socket as its connect timeout on every connect attempt.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 5000;

    private final String mUri;
    private final WebSocket mWebSocket;

    // ConcurrentHashMap is thread safe.
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks = new ConcurrentHashMap<>();

    /**
     * Connects and sends run one at a time on this thread in submission order, so a connect task
     * blocked on the semaphore holds up every task queued behind it.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * One permit: a connect attempt holds it from acquire until onConnected or onError releases
     * it, so a second attempt waits instead of starting another handshake.
     */
    private final Semaphore mConnectionSemaphore = new Semaphore(1);

    private final Object mLock = new Object();

    /**
     * Callback of the connect attempt in progress, set under mLock; the listener completes it once
     * and then nulls it, and releases the permit at the same moment.
     */
    private WebSocketConnectCallback mConnectCallback;

    private final WebSocket.WebSocketListener mWebSocketListener = new WebSocketListenerImpl();

    private WebSocketClient(@NonNull String uri, @NonNull WebSocket webSocket) {
        mUri = uri;
        mWebSocket = webSocket;
        // Registered here so every event from the socket reaches this client.
        mWebSocket.setListener(mWebSocketListener);
    }

    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Already connected: report success at once and hand the permit back, since no
                // listener event will release it on this path.
                if (isConnected()) {
                    Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }
                    mConnectionSemaphore.release();
                    return;
                }

                synchronized (mLock) {
                    // A no-op callback replaces null so onConnected and onError still find a
                    // pending callback and release the permit.
                    mConnectCallback = callback != null ? callback : new WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(WebSocket webSocket, GamebaseException error) {
                        }
                    };
                    mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                }
            }
        });
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        synchronized (mLock) {
            mWebSocket.disconnect();
        }
    }

    public boolean isConnected() {
        synchronized (mLock) {
            return mWebSocket.isConnected();
        }
    }

    /**
     * The callback is stored under the request's transaction id before sending, so the reply
     * carrying that id can be matched in onReceiveClientEvent.
     */
    public void send(@NonNull WebSocketRequest request, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "send()");
        // ConcurrentHashMap does not accept null values.
        if (callback != null) {
            mRequestCallbacks.put(request.getTransactionId(), callback);
        }

        Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> payload = request.getPayload();

        if (headers == null) {
            headers = new HashMap<>();
        }
        // When the request has headers, the id is added to the request's own map, which changes
        // the request object; otherwise a new map is used.
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        // putOpt leaves out any key whose value is null. parameters and headers are nested as JSON
        // objects while payload is embedded as a JSON string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", request.getApiId());
            jsonObject.putOpt("version", request.getApiVersion());
            jsonObject.putOpt("appId", request.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            send(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void send(final String message, @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "send(" + message + ")");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The message is not written here: this queues a connect task behind the current
                // one, and the write happens in that connect's callback once the socket is open.
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, GamebaseException error) {
                        // On success the callback stays in mRequestCallbacks until a reply with
                        // its transaction id arrives, or a close or error fails it.
                        if (error == null) {
                            synchronized (mLock) {
                                mWebSocket.send(message);
                            }
                        } else {
                            // After a failed connect, this callback is removed from
                            // mRequestCallbacks and completed here only if it is still pending, so
                            // it is not completed a second time by notifyDisconnectedAllRequests,
                            // which may also have run for an earlier failed connect.
                            if (callback != null && mRequestCallbacks.values().remove(callback)) {
                                callback.onCompleted(webSocket, null, error);
                            }
                        }
                    }
                });
            }
        });
    }

    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {
        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onConnected");
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    // The permit is released only when a pending connect callback exists, so
                    // events not started by connect leave the semaphore alone.
                    mConnectCallback.onCompleted(webSocket, null);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onDisconnected(" + code + ") reason: " + reason);
            // A close fails every request still waiting for a reply, with an error built from the
            // close code and reason.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onMessage(" + message + ")");

            try {
                // A message that is not valid JSON is only printed and dropped, and no callback is
                // completed for it.
                WebSocketResponse response = new WebSocketResponse(message);
                if (response.isServerPush()) {
                    onReceiveServerPush(webSocket, response);
                } else {
                    onReceiveClientEvent(webSocket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void onReceiveServerPush(final WebSocket webSocket, WebSocketResponse response) {
            GamebaseWebSocket.getInstance().receiveServerPush(response);
        }

        private void onReceiveClientEvent(WebSocket webSocket, WebSocketResponse response) {
            String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            if (!mRequestCallbacks.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId
                        + ", but there is no callback method corresponding this transactionId");
                return;
            }

            // remove can still return null if a close or error removed the entry after the
            // containsKey check, hence the null test.
            WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
            if (callback != null) {
                callback.onCompleted(webSocket, response, null);
            }
        }

        @Override
        public void onError(WebSocket webSocket, Exception e) {
            if (e != null) {
                String message = e.getMessage();
                Logger.e(TAG, "WebSocket Error is occured."
                        + "(message: " + message + ")");
            }

            synchronized (mLock) {
                if (mConnectCallback != null) {
                    // The pending connect is failed first, which releases the permit so the next
                    // queued connect can try again; then every waiting request is failed with the
                    // same cause.
                    mConnectCallback.onCompleted(webSocket, newErrorBySocketException(DOMAIN, e));
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

            notifyDisconnectedAllRequests(e);
        }
    }

    private static GamebaseException newErrorBySocketException(String domain, Exception e) {
        // For example, a SocketTimeoutException maps to SOCKET_RESPONSE_TIMEOUT, while any other
        // exception, or null, maps to SOCKET_ERROR.
        if (e == null || e instanceof SocketTimeoutException == false) {
            return GamebaseError.newError(domain, GamebaseError.SOCKET_ERROR, e);
        } else {
            return GamebaseError.newError(domain, GamebaseError.SOCKET_RESPONSE_TIMEOUT, e);
        }
    }

    private void notifyDisconnectedAllRequests(Exception e) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());
        // Removing while iterating a ConcurrentHashMap key set does not throw, and remove returns
        // null for an entry another thread already took, so each callback is completed at most
        // once here.
        for (String key : mRequestCallbacks.keySet()) {
            WebSocketRequestCallback callback = mRequestCallbacks.remove(key);
            if (callback != null) {
                callback.onCompleted(mWebSocket, null, newErrorBySocketException(DOMAIN, e));
            }
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

    public static final class Builder {
        String mUri;
        WebSocket mWebSocket;

        public Builder setUri(@NonNull String uri) {
            this.mUri = uri;
            return this;
        }

        public Builder setWebSocket(@NonNull WebSocket webSocket) {
            this.mWebSocket = webSocket;
            return this;
        }

        public WebSocketClient build() {
            if (mWebSocket == null) {
                // Without an explicit socket, the OkHttp-based implementation is used; the uri is
                // not checked here.
                mWebSocket = new OkHttpWebSocket();
            }
            return new WebSocketClient(mUri, mWebSocket);
        }
    }
}

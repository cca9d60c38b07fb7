/*
 * Wraps one shared WebSocket client that connects to a server, disconnects, and exchanges requests
 * and responses with it, and turns server push messages into ServerPushData events. initialize
 * must run first, because it builds the client and the executor that request and its retries use
 * without null checks. Each request registers a timeout timer under its transaction id, and failed
 * sends are retried on the executor. Whichever of the timer or the final send result removes that
 * id from the shared map first is the only one that invokes the caller's callback.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket을 이용하여 서버와 통신하기 위해 접속, 해제, 요청/응답 실행 등을 실제 담당하는 클래스이다.
 */
public class GamebaseWebSocket {
    private static final String TAG = GamebaseWebSocket.class.getSimpleName();
    private static final String DOMAIN = GamebaseWebSocket.class.getCanonicalName();

    /**
     * Pause between a failed send and its retry. All retries of a request share the one timeout
     * started in request.
     */
    private static final long REQUEST_RETRY_DELAY_MILLIS = 500;
    /**
     * Deadline for the whole request: 10 * 1000 = 10 seconds, counted from the call to request and
     * not reset by retries.
     */
    private static long REQUEST_TIMEOUT_DELAY_MILLIS = 10 * 1000;

    private WebSocketClient mWebSocketClient;
    private ScheduledExecutorService mScheduledThreadPool;

    /**
     * Pending requests keyed by transaction id. An entry means no result has been delivered yet,
     * so removing it is how the timeout task and the send callback claim the single delivery.
     */
    private final Map<String, Timer> mRequestTimeoutTimers = new ConcurrentHashMap<>();



    /**
     * INSTANCE is created when getInstance first touches this holder class, and JVM class
     * initialization makes that happen once.
     */
    private static class Singleton {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }



    private GamebaseWebSocket() {
    }



    public static GamebaseWebSocket getInstance() {
        return Singleton.INSTANCE;
    }



    /**
     * Builds a fresh client for the endpoint on every call. When no executor is given, it creates
     * a four-thread pool to run delayed retries.
     */
    public void initialize(String webSocketEndPoint, @Nullable ScheduledExecutorService scheduledExecutorService) {
        mWebSocketClient = new WebSocketClient.Builder()
                .setUri(webSocketEndPoint)
                .build();

        mScheduledThreadPool = scheduledExecutorService;
        if (mScheduledThreadPool == null) {
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(4);
        }
    }

    /**
     * WebSocket 서버에 접속한다.
     *
     * @param callback 접속 요청에 대한 콜백
     */
    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect()");

        // Before initialize there is no client, so connect does nothing and the callback is never
        // invoked.
        if (mWebSocketClient == null) {
            return;
        }

        mWebSocketClient.connect(callback);
    }

    /**
     * WebSocket 서버의 연결을 해제한다.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        if (mWebSocketClient == null) {
            return;
        }

        mWebSocketClient.disconnect();
    }

    public boolean isConnected() {
        if (mWebSocketClient == null) {
            Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return mWebSocketClient.isConnected();
    }

    /**
     * WebSocket 서버에 요청을 시도하고 응답을 완료하는 것을 기다린다. 실패 시에는 잠시 후 재시도된다.
     * 또한 해당 요청이 타임 아웃될 때까지 실패가 계속되면 콜백에서 타임 아웃 오류를 보내게 된다.
     *
     * @param request  요청
     * @param callback 요청 결과에 대한 콜백
     */
    public void request(@NonNull final WebSocketRequest request,
                        @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "request()");

        // Request timeout.
        Timer timer = new Timer(true);
        // Runs on the daemon timer thread after the deadline. If the request is still pending, it
        // removes the entry and reports SOCKET_RESPONSE_TIMEOUT with a null response.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mRequestTimeoutTimers.containsKey(request.getTransactionId())) {
                    mRequestTimeoutTimers.remove(request.getTransactionId());
                    if (callback != null) {
                        callback.onCompleted(
                                mWebSocketClient.getWebSocket(),
                                null,
                                GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT));
                    }
                }
            }
        }, REQUEST_TIMEOUT_DELAY_MILLIS);
        // The entry must exist before sendRequest runs, because the send callback only delivers a
        // result whose id is still in the map. Without it, a fast reply would be dropped.
        mRequestTimeoutTimers.put(request.getTransactionId(), timer);

        sendRequest(request, callback);
    }

    private void sendRequest(@NonNull final WebSocketRequest request,
                             @Nullable final WebSocketRequestCallback callback) {
        mWebSocketClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket,
                                    @Nullable WebSocketResponse webSocketResponse,
                                    @Nullable GamebaseException e) {
                // When the send fails and retries remain, a resend is scheduled and the method
                // returns without touching the map or the callback, so the caller sees only the
                // final outcome.
                if (e != null) {
                    Logger.d(TAG, "[" + webSocket.getTag() + "] Request failed");

                    if (request.isNeedRetry()) {
                        // The count drops by one per failed attempt. Once isNeedRetry returns
                        // false, the error falls through to normal delivery.
                        request.decreaseRetryCount();

                        Logger.d(TAG, "Request retry (" + request.getRetryCount() + ")");
                        sendRequestDelayed(request, callback, REQUEST_RETRY_DELAY_MILLIS);
                        return;
                    }
                }

                // If the timeout already fired, the entry is gone and this late result is
                // discarded. Otherwise the timer is cancelled so its timeout task never runs.
                if (mRequestTimeoutTimers.containsKey(request.getTransactionId())) {
                    Timer timer = mRequestTimeoutTimers.remove(request.getTransactionId());
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (callback != null) {
                        callback.onCompleted(
                                webSocket,
                                webSocketResponse,
                                e);
                    }
                }
            }
        });
    }

    /**
     * Reruns sendRequest on the executor after delayMillis, so each retry passes through the same
     * failure and delivery checks as the first attempt.
     */
    private ScheduledFuture sendRequestDelayed(@NonNull final WebSocketRequest request,
                                               @Nullable final WebSocketRequestCallback callback,
                                               long delayMillis) {
        return mScheduledThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, callback);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }



    /**
     * WebSocket 서버에서 push 한 메시지를 클라이언트에 전달한다.
     *
     * @param message WebSocket 서버에서 push 한 메시지
     */
    public void receiveServerPush(final WebSocketResponse message) {
        Logger.d(TAG, "Message from server: " + message.getResultMessage());

        String pushType = message.getServerPushType();
        String version = message.getServerPushVersion();
        String timestamp = message.getServerPushStamp();
        String result = message.getResult();

        boolean isDisconnect = message.isServerPushDisconnect();
        boolean isStopHeartbeat = message.isServerPushStopHeartbeat();
        boolean isPopup = message.isServerPushPopup();
        boolean isLogout = message.isServerPushLogout();
        Map<String, Object> popupMap = message.getPopup();
        String extraData = message.getResponseData();

        // Copies the push type, stamp, version, result, flags, popup map and response data into
        // one ServerPushData.
        ServerPushData serverPushData = new ServerPushData.Builder(pushType, timestamp, version, result)
                .isDisconnect(isDisconnect)
                .isStopHeartbeat(isStopHeartbeat)
                .isPopup(isPopup)
                .isLogout(isLogout)
                .popupMap(popupMap)
                .extraData(extraData)
                .build();

        // Each push passed to this method is forwarded to the server push event manager.
        GamebaseServerPushEventManager.getInstance().onEvent(serverPushData);
    }
}

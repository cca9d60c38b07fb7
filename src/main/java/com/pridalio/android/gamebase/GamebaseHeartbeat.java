/*
 * Keeps a logged-in session alive by sending a heartbeat request over the shared WebSocket every
 * two minutes while the app is in the foreground. The singleton registers itself with
 * GamebaseLifecycleTracker when it is built, so entering the foreground calls start() and entering
 * the background calls stop(). start() sends a request at once if the last one is more than two
 * minutes old, then schedules repeats on the core thread pool. Responses with either of two
 * specific result codes are forwarded to GamebaseObserverManager as a "heartbeat" update.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Heart beat manager class
 */
public final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = GamebaseHeartbeat.class.getSimpleName();
    private static final String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    /**
     * 120000 ms, used both as the schedule period and as the staleness limit in isNeedsRequest().
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 120 * 1000;

    /**
     * Non-null exactly while a repeating task is scheduled; isScheduled() relies on this.
     */
    private ScheduledFuture                     mScheduledHeartbeat;
    /**
     * Wall-clock time of the last request sent. It is 0 until the first one, so the first start()
     * after login always sends at once.
     */
    private long                                mLastRequestTimeMillis;

    /**
     * Private Constructor. Use getInstance() method to get object.
     */
    private GamebaseHeartbeat() {
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }

    /**
     * Inner static class for Singleton.
     */
    private static class Singleton {
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    /**
     * Use it when GetSingleton is used.
     *
     * @return com.pridalio.android.gamebase.GamebaseHeartbeat
     */
    public static GamebaseHeartbeat getInstance() {
        return Singleton.INSTANCE;
    }

    public void start() {
        Logger.d(TAG, "start()");

        // Repeated foreground events must not stack a second fixed-rate task on top of the running
        // one.
        if (isScheduled() == true) {
            return;
        }

        GamebaseAuth auth = GamebaseAuth.getInstance();
        if (auth.isLogin() == false) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        // Example: a request is sent, the app goes to the background 30 s later and returns 60 s
        // after that. Only 90 s have passed, so nothing is sent now, and the next request comes
        // from the schedule 120 s later.
        if (isNeedsRequest() == true) {
            requestHeartbeat();
        }

        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        GamebaseCore core = GamebaseCore.getInstance();

        // The first run waits one full period, so the immediate request in start() is what covers
        // a long stay in the background.
        mScheduledHeartbeat =
                core.getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        onHeartbeat();
                    }
                }, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledHeartbeat != null) {
            // Passing false lets a heartbeat that is already running finish rather than
            // interrupting it.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    private boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");
        requestHeartbeat();
    }

    private void onHeartbeatResponse(WebSocketResponse response, GamebaseException exception) {
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            return;
        }

        Validate.notNull(response, "response");

        if (response.isSuccess() == true) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
        }

        // Result code -4010205 is reported with code 7 and -4010204 with code 6; every other code,
        // successful or not, is only logged.
        if (shouldNotifyHeartbeatChange(response)) {
            int category;
            if (response.getResultCode() == -4010205) {
                category = 7;
            } else {
                category = 6;
            }

            ObserverData data = new ObserverData.Builder("heartbeat").code(category).build();
            GamebaseObserverManager.getInstance().onUpdate(data);
        }
    }

    private boolean shouldNotifyHeartbeatChange(WebSocketResponse response) {
        int resultCode = response.getResultCode();
        return resultCode == -4010205 || resultCode == -4010204;
    }

    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        // Start request HEARTBEAT.
        WebSocketRequestCallback callback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                onHeartbeatResponse(response, exception);
            }
        };

        String userId = GamebaseAuth.getInstance().getUserId();
        String accessToken = GamebaseAuth.getInstance().getAccessToken();

        GamebaseWebSocket.getInstance().request(new HeartbeatRequest(userId, accessToken), callback);

        // Stamped when the request is sent, not when the reply arrives, and kept even if the
        // request later fails.
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    private boolean isNeedsRequest() {
        return (System.currentTimeMillis() - mLastRequestTimeMillis) > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        stop();
    }
}

/*
 * Polls the launching status at a fixed rate on a shared ScheduledExecutorService and forwards
 * each successful status to a single update listener. startSchedule keeps the returned
 * ScheduledFuture, and isScheduled reports whether that future is present. stopSchedule cancels
 * the future and clears it, so a later startSchedule can begin again. Each tick sends a status
 * request through the shared LaunchingClient, and failed requests never reach the listener.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 런칭 상태정보를 주기적으로 갱신하는 스케줄러
 */
public final class LaunchingScheduler{

    private static final String TAG = "LaunchingScheduler";

    private final LaunchingClient mClient;
    private final ScheduledExecutorService mScheduledThreadPool;
    private final long mScheduleDelayTimeMillis;
    /**
     * Handle of the running periodic task; null means nothing is scheduled.
     */
    private ScheduledFuture mScheduledLaunching;

    private LaunchingOnUpdateListener mUpdateListener;

    /**
     * Launching Scheduler 를 생성한다.
     *
     * @param client             Launching Client 객체
     * @param scheduledThreadPoolExecutor 스케줄링을 할 ScheduledThreadPoolExecutor
     * @param scheduleDelayTime        스케줄링 딜레이 시간 (밀리초 단위).
     */
    public LaunchingScheduler(@NonNull LaunchingClient client, @NonNull ScheduledExecutorService scheduledThreadPoolExecutor ,
                              long scheduleDelayTime){
        mClient = client;
        mScheduledThreadPool =  scheduledThreadPoolExecutor;
        mScheduleDelayTimeMillis = scheduleDelayTime;
    }

    /**
     * 업데이트 리스너 설정
     *
     * @param updateListener 업데이트 리스너
     */
    public void setOnUpdateListener(LaunchingOnUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    /**
     * 스케줄러 시작
     */
    public void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        // Keeps a second periodic task from being stacked on the executor.
        if (isScheduled()) {
            return;
        }

        final long scheduleDelayTimeMillis = mScheduleDelayTimeMillis;

        // The first run comes after one full delay rather than at once, and later runs follow at
        // every delay; with 60000 ms, requests go out at 60 s, 120 s, and so on.
        mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onScheduled();
            }
        }, scheduleDelayTimeMillis, scheduleDelayTimeMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * 스케줄러 중지
     */
    public void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledLaunching != null) {
            // false lets a tick that is already running finish, and a status request already sent
            // can still call back into onUpdate after stopping.
            mScheduledLaunching.cancel(false);
            mScheduledLaunching = null;
        }
    }

    /**
     * 현재 스케줄러 진행상태 반환
     *
     * @return 현재 스케줄러 진행상태
     */
    public boolean isScheduled() {
        return (mScheduledLaunching != null);
    }

    /**
     * 스케줄러 실행 프로세스
     */
    private void onScheduled() {
        Logger.d(TAG, "onScheduled()");

        GamebaseDataCallback<LaunchingStatus> statusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException error) {
                // Errors are dropped here; the next tick simply asks again.
                if (error == null) {
                    onUpdate(data);
                }
            }
        };

        mClient.requestGetLaunchingStatus(statusCallback);
    }

    /**
     * 업데이트
     *
     * @param data 업데이트 할 데이터
     */
    private void onUpdate(LaunchingStatus data) {
        // Without a listener, successful statuses are fetched but discarded.
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(data);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}

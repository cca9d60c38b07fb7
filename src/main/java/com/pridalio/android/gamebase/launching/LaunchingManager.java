package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 런칭 상태 정보를 관리하는 Manager 입니다.
 */
public class LaunchingManager implements LaunchingOnUpdateListener {

    private static final String TAG = "LaunchingManager";

    private final LaunchingClient mClient = new LaunchingClient();
    private final LaunchingScheduler mScheduler;

    private final long mExpireIntervalTimeMillis;
    private LaunchingInfo mLaunchingInfo;
    private long mLastUpdateTimeMillis;

    private LaunchingOnUpdateListener mUpdateListener;

    /**
     * LaunchingManager를 생성한다.
     *
     * @param scheduledThreadPool     스케줄 할  ScheduledThreadPoolExecutor
     * @param scheduleDelayTimeMillis 스케줄링 딜레이 시간 (밀리초 단위).
     * @param expireIntervalTimeMillis  갱신 만료 간격 시간 (밀리초 단위).
     */
    public LaunchingManager(@NonNull ScheduledExecutorService scheduledThreadPool, long scheduleDelayTimeMillis,
                            long expireIntervalTimeMillis) {
        // The scheduler shares this manager's client, so adapter changes made through
        // setLaunchingClientAdapter also apply to scheduled status polls.
        mScheduler = new LaunchingScheduler(mClient, scheduledThreadPool, scheduleDelayTimeMillis);
        mScheduler.setOnUpdateListener(this);
        mExpireIntervalTimeMillis = expireIntervalTimeMillis;
    }

    /**
     * Adapter 지정
     *
     * @param adapter Adapter
     */
    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    /**
     * 업데이트 리스너 설정
     *
     * @param listener 업데이트 리스너
     */
    public void setOnUpdateListener(LaunchingOnUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Launching Manager 시작<br>
     * 필요하면 Launching 정보를 호출하고,
     * Launching 상태를 갱신하기 위한 Scheduler 를 시작합니다.
     *
     * @param callback 콜백
     */
    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> schedulingCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                // The scheduler starts after the first result whether it succeeded or failed, so
                // polling begins even when the initial fetch returned an error.
                if (!mScheduler.isScheduled()) {
                    mScheduler.startSchedule();
                }

                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };

        // Cached info younger than the expire interval is returned right away without a network
        // request.
        if (!isNeedsUpdate()) {
            schedulingCallback.onCallback(mLaunchingInfo, null);
        } else {
            updateLaunchingInfo(schedulingCallback);
        }
    }

    /**
     * Launching Manager 중지<br>
     * Launching 정보 갱신 Scheduler 를 중지합니다.
     */
    public void stop() {
        Logger.d(TAG, "stop()");

        mScheduler.stopSchedule();
    }

    /**
     * 내부에서 관리하는 LaunchingInfo 인스턴스를 반환합니다.
     *
     * @return LaunchingInfo 인스턴스
     */
    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    /**
     * 전체 런칭 정보를 요청하고 갱신합니다.
     *
     * @param callback 콜백
     */
    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> updateCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                if (error == null) {
                    // Only successful results replace the cached info; on error the previous info
                    // and timestamp stay in place.
                    onUpdateLaunchingInfo(data);
                }
                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };

        mClient.requestGetLaunching(updateCallback);
    }

    /**
     * 런칭 상태 정보를 요청하고 갱신합니다.
     *
     * @param callback 콜백
     */
    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> statusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException error) {
                if (error == null) {
                    onUpdateLaunchingStatus(data);
                }
                if (callback != null) {
                    callback.onCallback(data, error);
                }
            }
        };

        mClient.requestGetLaunchingStatus(statusCallback);
    }

    /**
     * 갱신이 필요한지 확인합니다.
     *
     * @return 갱신 필요여부
     */
    public boolean isNeedsUpdate() {
        if (mLaunchingInfo == null) {
            return true;
        }
        // With a 60000 ms interval, info updated at t=0 counts as stale from t=60001 onward.
        return ((System.currentTimeMillis() - mLastUpdateTimeMillis) > mExpireIntervalTimeMillis);
    }

    /**
     * 만료된 데이터로 판단하도록 시간을 초기화 합니다.
     */
    public void resetLastUpdateTimeToZero() {
        // Setting the time to 0 makes the next isNeedsUpdate check true whenever cached info
        // exists.
        mLastUpdateTimeMillis = 0L;
    }

    /**
     * 받은 LaunchingInfo 정보로 내부 데이터를 업데이트합니다.<br>
     * LaunchingStatus 가 변경되었다면 리스너에 새 LaunchingStatus 를 전달합니다.
     *
     * @param newData 업데이트 할 정보
     */
    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo newData) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        // The first info sets the baseline and never notifies the listener, because there is no
        // earlier status to compare.
        if (mLaunchingInfo == null) {
            mLaunchingInfo = newData;
            mLastUpdateTimeMillis = System.currentTimeMillis();
            return;
        }

        int oldCode = mLaunchingInfo.getStatus().getCode();

        mLaunchingInfo = newData;
        mLastUpdateTimeMillis = System.currentTimeMillis();

        LaunchingStatus newStatus = mLaunchingInfo.getStatus();
        if (oldCode != newStatus.getCode() && mUpdateListener != null) {
            // A status change before setOnUpdateListener is not delivered to any listener.
            mUpdateListener.onUpdate(newStatus);
        }
    }

    /**
     * 갱신 시간을 기록합니다.<br>
     * LaunchingStatus 가 변경되었다면 LaunchingInfo 갱신을 요청합니다.
     *
     * @param newStatus 업데이트 할 정보
     */
    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus newStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");

        // The caller must make sure mLaunchingInfo is non-null; onUpdate does this before calling.
        int oldCode = mLaunchingInfo.getStatus().getCode();

        // Only the timestamp is refreshed here; the cached info keeps its old status until the
        // full refetch below finishes.
        mLastUpdateTimeMillis = System.currentTimeMillis();

        if (oldCode != newStatus.getCode()) {
            // A changed status code triggers a full refetch, and onUpdateLaunchingInfo then
            // notifies the listener.
            updateLaunchingInfo(null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    /**
     * Scheduler 가 받은 LaunchingStatus 를 반영합니다.
     */
    @Override
    public void onUpdate(LaunchingStatus launchingStatus){
        // mLaunchingInfo must not be null
        if(mLaunchingInfo == null)
            return;
        // Scheduler callbacks that arrive before the first successful full fetch are dropped by
        // the null check above.
        onUpdateLaunchingStatus(launchingStatus);
    }
}

/*
 * Coordinates launching around a LaunchingManager that it builds with the core thread pool, a
 * two-minute schedule delay and a 30-second expiry interval. startLaunching() runs the first
 * fetch, shows a notice popup if the info carries one, then requests the status popup, and then
 * answers the caller. Status changes reported by the manager go out to registered listeners and to
 * GamebaseObserverManager as "launching" updates. After a successful launch, the instance follows
 * foreground and background events to restart and stop the manager. Other SDK parts read sandbox
 * mode, IdP info and app keys through getters that fall back to null when no launching info
 * exists.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Launching manager class
 */
final class GamebaseLaunching implements LaunchingClientAdapter, LaunchingOnUpdateListener, ActivityLifecycleTracker.ActivityLifecycleListener {

    private static final String TAG = GamebaseLaunching.class.getSimpleName();

    /**
     * 120000 ms and 30000 ms respectively, passed to the LaunchingManager constructor in
     * initialize().
     */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS = 2 * 60 * 1000;
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * Listeners for the deprecated register API; because it is a HashSet, an equal listener is
     * held only once.
     */
    private final Set<LaunchingOnUpdateListener> mListeners = new HashSet<>();

    /**
     * Null until initialize(). startLaunching(), requestGetLaunchingStatusIfNeedUpdate() and the
     * lifecycle callbacks use it without a null check, so initialize() must run first.
     */
    private LaunchingManager mLaunchingManager;

    private boolean mEnableLaunchingStatusPopup;

    private final LaunchingStatusPopup mLaunchingStatusPopup = new LaunchingStatusPopup();
    private final NoticePopup mNoticePopup = new NoticePopup();

    /**
     * Read from preferences when the singleton is built, so PreferencesUtil must be initialized
     * before getInstance() is first called.
     */
    private long mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();

    private WeakReference<Activity> mWeakActivity;

    /**
     * Private Constructor. Use getInstance() method to get object.
     */
    private GamebaseLaunching() {
    }

    /**
     * Inner static class for Singleton.
     */
    private static class Singleton {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    /**
     * Use it when GetSingleton is used.
     *
     * @return com.pridalio.android.gamebase.GamebaseLaunching
     */
    public static GamebaseLaunching getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * On a repeat call the old manager is stopped before a new one replaces it.
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        mLaunchingManager = new LaunchingManager(GamebaseCore.getInstance().getScheduledThreadPool(), LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mLaunchingManager.setOnUpdateListener(this);

        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    void startLaunching(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG,"startLaunching()");
        mWeakActivity = new WeakReference<>(activity);

        mLaunchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(launchingInfo, exception);
                    }
                    return;
                }

                // Register activity lifecycle listener.
                GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseLaunching.this);

                if (isSandbox() == true) {
                    SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                }

                // The caller is answered when the notice closes, or at once if there is none. The
                // status popup is requested with no listener, so the callback does not wait for it
                // to close.
                NoticePopup.OnCloseListener closeListener = new NoticePopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        showLaunchingStatusPopup(activity, launchingInfo, null);
                        if( callback != null ) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                };
                showNotice(activity, launchingInfo, closeListener);
            }
        });
    }

    /**
     * When the manager reports no update is needed, the cached status is returned directly;
     * otherwise the manager fetches and answers the callback itself.
     */
    void requestGetLaunchingStatusIfNeedUpdate(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        if (mLaunchingManager.isNeedsUpdate() == false) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        mLaunchingManager.updateLaunchingStatus(callback);
    }

    /**
     * Each change reaches the deprecated listeners first, then observers as a "launching" update
     * carrying the status code and message.
     */
    private void onChangedLaunchingStatus(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        notifyToStatusChanged(status);

        ObserverData data = new ObserverData.Builder("launching")
                .code(status.getCode())
                .message(status.getMessage()).build();

        GamebaseObserverManager.getInstance().onUpdate(data);
    }

    @Deprecated
    boolean registerOnUpdateStatusListener(@NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    @Deprecated
    boolean unregisterOnUpdateStatusListener(@NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    @Deprecated
    private void notifyToStatusChanged(@NonNull LaunchingStatus status) {
        Logger.d(TAG, "notifyListener()");

        Validate.notNull(status, "status");

        for (LaunchingOnUpdateListener listener : mListeners) {
            if (listener != null) {
                listener.onUpdate(status);
            }
        }
    }

    /**
     * Show a launching status popup
     * @param activity Activity
     * @param launchingInfo LaunchingInfo object
     * @param listener LaunchingStatusPopup.OnCloseListener object
     */
    private void showLaunchingStatusPopup(@NonNull final Activity activity, @NonNull LaunchingInfo launchingInfo, @Nullable final LaunchingStatusPopup.OnCloseListener listener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // With the popup disabled the close listener runs at once, so callers go on as if it had
        // been shown and closed.
        if (mEnableLaunchingStatusPopup == false) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        mLaunchingStatusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                // Rereads the manager's latest info instead of the info that was shown, so a
                // status that changed while the popup was open is taken into account.
                final LaunchingInfo newLaunchingInfo = mLaunchingManager.getLaunchingInfo();

                final LaunchingStatus status = newLaunchingInfo.getStatus();
                boolean isPlayable = status.isPlayable();
                // While the status is not playable, another popup is posted to the current
                // thread's queue so it opens after this one has finished closing. That popup gets
                // no listener, so the outer listener still runs only once. The chain repeats until
                // a refreshed status is playable.
                if( isPlayable == false ) {
                    // Next popup after current popup is closed
                    new Handler().post(new Runnable() {
                        public void run() {
                            showLaunchingStatusPopup(activity, newLaunchingInfo, null);
                        }
                    });
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * Show a notice popup
     * @param activity Activity
     * @param launchingInfo LaunchingInfo object
     * @param listener OnCloseListener object
     */
    private void showNotice(@NonNull Activity activity, @NonNull LaunchingInfo launchingInfo, @Nullable NoticePopup.OnCloseListener listener) {
        // Without notice info the listener runs immediately, so the notice-then-status order holds
        // either way.
        if (launchingInfo.hasNoticeInfo() == false) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        // Stored before the popup shows, both in memory and in preferences. The manager reads it
        // back through getLastCheckedNoticeTimeMillis().
        setLastCheckedNoticeTime(System.currentTimeMillis());

        mNoticePopup.show(activity, launchingInfo.getNoticeInfo(), listener);
    }

    private void setLastCheckedNoticeTime(long timeMillis) {
        mLastCheckedNoticeTimeMillis = timeMillis;
        saveLastCheckedNoticeTime(timeMillis);
    }

    private void saveLastCheckedNoticeTime(long timeMillis) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", timeMillis);
    }

    private long loadLastCheckedNoticeTime() {
        // 0 when nothing has been saved yet.
        final long defaultTime = 0;
        return PreferencesUtil.getLong("launching_last_checked_notice_time", defaultTime);
    }

    /**
     * Both popups get the result, and each decides whether it applies to them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        mNoticePopup.onActivityResult(requestCode, resultCode, data);
    }

    public void resetLastUpdateTimeToZero() {
        if (mLaunchingManager != null) {
            mLaunchingManager.resetLastUpdateTimeToZero();
        }
    }

    /**
     * When initialize() has not created the manager, this logs a reason and returns null. The
     * message tells an uninitialized SDK apart from an uninitialized launching module.
     */
    LaunchingInfo getLaunchingInfo() {
        if( mLaunchingManager == null ) {
            String errorMessage = null;

            if( GamebaseCore.getInstance().isInitialized() == false ) {
                errorMessage = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            }
            else{
                errorMessage = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            }

            Logger.e(TAG, errorMessage);
            return null;
        }

        return mLaunchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        }
        return null;
    }

    /**
     * Returns 0 when no status is available.
     */
    int getLaunchingStatusCode() {
        final LaunchingStatus launchingStatus = getLaunchingStatus();
        if (launchingStatus != null) {
            return launchingStatus.getCode();
        }
        return 0;
    }

    /**
     * Unlike the other getters, this throws when there is no launching info. The comparison
     * ignores case, and with the constant first a null app type simply counts as not sandbox.
     */
    boolean isSandbox() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        String appTypeCode = launchingInfo.getAppTypeCode();
        return "SANDBOX".equalsIgnoreCase(appTypeCode);
    }

    Map<String, Object> getIdpInfo() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo();
        }
        return null;
    }

    Object getIdpInfo(String idpName) {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo(idpName);
        }
        return null;
    }

    String getAppKey(@NonNull String key) {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getAppKey(key);
        }
        return null;
    }

    /**
     * Adapter hook the manager uses to get the current user from the auth module.
     */
    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        return mLastCheckedNoticeTimeMillis;
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        onChangedLaunchingStatus(launchingStatus);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Passing null restarts the manager with no caller to answer.
        mLaunchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        mLaunchingManager.stop();
    }
}

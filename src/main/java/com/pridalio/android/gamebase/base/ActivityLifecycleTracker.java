package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 실행 중인 액티비티의 생명 주기를 관찰한다.
 */
public class ActivityLifecycleTracker {

    /**
     * 로그를 위한 {@link String} 태그
     */
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * 이미 액티비티의 생명 주기가 관찰중인지 표시하는 {@link AtomicBoolean}.
     */
    private static AtomicBoolean sTracking = new AtomicBoolean(false);

    /**
     * 현재 실행 중인(foreground) 액티비티의 합
     */
    private static AtomicInteger sForegroundActivityCount = new AtomicInteger(0);

    /**
     * 액티비티의 생명 주기의 이벤트를 받는 {@link ActivityLifecycleListener} 인터페이스
     */
    static public interface ActivityLifecycleListener {

        /**
         * 어플리케이션이 foreground 진입했을 때 호출된다.
         *
         * <p>
         * 실행 중인 액티비티가 없는 상태에서 {@link Activity#onStart()} 이벤트가 발생했을 때 호출된다.
         */
        void onEnterForeground();

        /**
         * 어플리케이션이 background 진입했을 때 호출된다.
         *
         * <p>
         * {@link Activity#onStop()} 이벤트가 발생했고, 실행 중인 Activity가 전혀 없을 때 호출된다.
         */
        void onEnterBackground();
    }

    /**
     * 액티비티의 생명 주기의 이벤트를 받는 리스너
     */
    static private ActivityLifecycleListener sListener = null;

    /**
     * 어플리케이션의 액티비티의 생명 주기를 관찰하기 시작한다.
     *
     * <p>
     * 단 1회만 실행된다.
     *
     * @param application 어플리케이션의 {@link Application}
     */
    public static void startTracking(Application application) {
        // compareAndSet lets exactly one caller register the callbacks, even when several threads
        // call at once; later calls only log and return.
        if (!sTracking.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        // Activities started before this registration are never counted, so their later
        // onActivityStopped is what the reset to 0 below absorbs.
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Logger.d(TAG, "onActivityCreated: " + activity.toString());
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Logger.d(TAG, "onActivityStarted: " + activity.toString());

                        // getAndIncrement returns the value before the increment, so 0 means this
                        // is the first started activity and foreground is reported once per 0→1
                        // step.
                        int count = sForegroundActivityCount.getAndIncrement();
                        if (count == 0) {
                            Logger.d(TAG, "onEnterForeground");
                            // The listener may be null or set later; events that happen while it
                            // is null are not replayed.
                            if (sListener != null) {
                                sListener.onEnterForeground();
                            }
                        }

                        Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Logger.d(TAG, "onActivityResumed: " + activity.toString());
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Logger.d(TAG, "onActivityPaused: " + activity.toString());
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Logger.d(TAG, "onActivityStopped: " + activity.toString());

                        // Counting rather than a flag keeps a switch between two activities in the
                        // foreground: the next activity starts before the previous one stops, so
                        // the count goes 1, 2, 1 and never reaches 0.
                        int count = sForegroundActivityCount.decrementAndGet();
                        // A stop with no counted start, such as one from an activity started
                        // before tracking, would make the count -1; it is reset to 0 and still
                        // reported as background.
                        if (count <= 0) {
                            sForegroundActivityCount.set(0);
                            Log.d(TAG, "onEnterBackground");
                            if (sListener != null) {
                                sListener.onEnterBackground();
                            }
                        }

                        Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
                    }

                    @Override
                    public void onActivitySaveInstanceState(
                            Activity activity, Bundle outState) {
                        Logger.d(TAG, "onActivitySaveInstanceState: " + activity.toString());
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Logger.d(TAG, "onActivityDestroyed: " + activity.toString());
                    }
                });
    }

    /**
     * 액티비티의 생명 주기의 이벤트를 받는 {@link ActivityLifecycleListener}를 등록한다.
     *
     * @param listener 생명 주기 이벤트를 받을 리스너
     */
    public static void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        sListener = listener;
    }

    /**
     * 실행중인 Activity가 전혀 없는지 여부를 알아낸다.
     *
     * @return foreground의 Activity가 없을 경우에는 {@code true}, Activity가 있을 경우에는 {@code false}
     */
    public static boolean isBackground() {
        // Uses <= 0 so this is always the exact complement of isForeground.
        return sForegroundActivityCount.get() <= 0;
    }

    /**
     * 실행중인 Activity가 존재하는지 여부를 알아낸다.
     *
     * @return foreground의 Activity가 있을 경우에는 {@code true}, 액티비티가 없을 경우에는 {@code false}
     */
    public static boolean isForeground() {
        return sForegroundActivityCount.get() > 0;
    }
}

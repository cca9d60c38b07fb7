/*
 * A process-wide flag that gates the logger's own Logcat output. It is off until
 * IapLogger.setDebugMode enables it, and d and e print nothing while it is off.
 */
package com.pridalio.android.iap.logger;

import android.util.Log;

/**
 * 로거의 디버깅 로그를 담당하는 클래스.
 */
public class LoggerDebug {

    private static boolean mIsDebugMode = false;

    public static void setDebugMode(final boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public static boolean getDebugMode() {
        return mIsDebugMode;
    }

    public static void d(String tag, String message) {
        if (mIsDebugMode) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (mIsDebugMode) {
            Log.e(tag, message);
        }
    }
}

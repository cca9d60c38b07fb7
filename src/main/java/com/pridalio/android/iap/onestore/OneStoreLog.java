package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * 로그 기능을 제공하는 유틸리티 클래스
 */
public class OneStoreLog {
    /**
     * Only debug output is gated; errors are always logged.
     */
    private static boolean debugEnabled = false;

    /**
     * 디버그 로그 출력 여부를 설정한다.
     *
     * @param enabled True를 설정하면 디버그 로그가 출력된다.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static void logDebug(@NonNull String tag, @NonNull String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    static void logError(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }
}

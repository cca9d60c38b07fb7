/*
 * Holds the global debug switch for the package's logging: debug writes through android.util.Log
 * only after setDebugEnabled(true), and the static flag starts as false.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.util.Log;

public class Logger2 {

    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger2.debugEnabled = debugEnabled;
    }

    public static void debug(@NonNull String tag, @NonNull String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }
}

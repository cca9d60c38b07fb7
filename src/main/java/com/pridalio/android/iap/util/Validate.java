/*
 * Argument and thread guards that callers run before doing work; each method checks one condition
 * and throws an unchecked exception carrying the caller's message when it fails.
 */
package com.pridalio.android.iap.util;

import android.os.Looper;
import android.text.TextUtils;

/**
 * Argument and thread checks that throw unchecked exceptions with the given message.
 */
public class Validate {
    private Validate() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static void notNullOrEmpty(String value, String message) {
        // TextUtils.isEmpty rejects null and "" alike, while a string of spaces passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnWorkerThread(String message) {
        // Only the main thread fails this check; a thread with no looper has a null myLooper,
        // which differs from the main looper, so it passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}

package com.pridalio.android.iap.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private ThreadUtil() {
    }

    /**
     * Posts the task to the main thread's queue, from any thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the task never runs inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

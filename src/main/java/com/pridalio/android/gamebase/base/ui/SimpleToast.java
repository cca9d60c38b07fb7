package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

/**
 * Shows a plain toast from any thread.
 */
public class SimpleToast {
    /**
     * duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(@NonNull final Context context, final String message, final int duration) {
        Runnable toastTask = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };

        // 토스트는 메인(메시지) 스레드에서만 보여줄 수 있기에 다른 스레드에서 호출된 경우 메인 스레드로 넘긴다.
        if (Looper.myLooper() != context.getMainLooper()) {
            // The posted task runs later, so the toast may show after showToast returns.
            new Handler(context.getMainLooper()).post(toastTask);
        } else {
            toastTask.run();
        }
    }
}

/*
 * Shows a platform AlertDialog with a title, a message and up to two buttons. Each shorter
 * overload fills in defaults and delegates until the nine-argument form builds the dialog. The
 * defaults are no negative button, no cancel listener and, in one form, cancelable set to true;
 * one overload also takes its positive text from the current DisplayLanguage set. The final form
 * builds and shows the dialog on the context's main looper thread, and posts the work there when
 * called from any other thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SimpleAlertDialog {
    public static final String TAG = "SimpleAlertDialog";

    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    /**
     * Cancelable by default, with the localized positive button and no listener.
     */
    public static void show(@NonNull Context context, @NonNull String title, @NonNull String message) {
        show(context, title, message, true);
    }

    public static void show(@NonNull Context context, @NonNull String title, @NonNull String message, final boolean isCancelable) {
        show(context, title, message, null, isCancelable);
    }

    public static void show(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable final DialogInterface.OnClickListener listener,
                            final boolean isCancelable) {
        // Reads the current language set, so DisplayLanguage must be initialized before this
        // overload is called, because getLanguageSet returns null otherwise. When no language was
        // loaded, the text is the dash placeholder.
        String buttonText = DisplayLanguage.getLanguageSet().common_positive_button;
        show(context, title, message, buttonText, listener, null, null, null, isCancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            final boolean isCancelable) {
        show(context, title, message, positiveButtonText, positiveListener, null, null, null, isCancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener,
                            final boolean isCancelable) {
        show(context, title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, isCancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {
        // Wrapping the build in a Runnable lets the same steps run either directly or later on the
        // main thread.
        Runnable alertDialogTask = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonText, positiveListener)
                    .setNegativeButton(negativeButtonText, negativeListener)
                    .setOnCancelListener(cancelListener)
                    .setCancelable(isCancelable)
                    .create()
                    .show();
            }
        };

        // Alert창은 메인(메시지) 스레드에서만 만들어질 수 있기에 다른 스레드를 통해서 만들어진 경우에 대한 처리를 해준다.
        if (Looper.myLooper() != context.getMainLooper()) {
            // When the task is posted, the method returns before the dialog exists, and the
            // context must still be able to show a window when the task runs.
            new Handler(context.getMainLooper()).post(alertDialogTask);
        } else {
            alertDialogTask.run();
        }
    }

}

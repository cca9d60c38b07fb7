package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;

/**
 * Shows an alert dialog with one editable text field from any thread.
 */
public class SimpleInputTextDialog {
    public static final String TAG = "SimpleInputTextDialog";

    public interface OnClickListener {
        void onClick(DialogInterface dialog, EditText editText);
    }

    /**
     * Creates the EditText here and hands the same instance to the positive callback, so the
     * listener can read what the user typed.
     */
    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull String message,
                             @Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
                             @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener) {
        final EditText editText = new EditText(context);
        show(context, title, message, editText, positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null positiveListener leaves the positive button closing the dialog without a
                // callback.
                if (positiveListener != null) {
                    positiveListener.onClick(dialogInterface, editText);
                }
            }
        }, negativeButtonText, negativeListener, null, true);
    }

    /**
     * Alert Dialog 형태로 편집 가능한 edittext를 보여준다
     * @param context 유효한 Context
     * @param title dialog 상단 title
     * @param message dialog 하단 메시지
     * @param editText 사용자에게 보여줄 입력 가능한 edittext
     * @param positiveButtonText 긍정 버튼 텍스트
     * @param positiveListener 긍정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param negativeButtonText 부정 버튼 텍스트
     * @param negativeListener 부정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param cancelListener 취소 리스너
     * @param isCancelable 바깥 터치 및 백버튼 터치시 dialog 종료 여부
     */
    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                             @NonNull final EditText editText,
                             @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                             @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener,
                             @Nullable final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {
        Runnable alertDialogTask = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(editText)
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
            // Off the main thread the dialog is posted and appears later. The editText must not
            // already have a parent view, or setView fails when the task runs.
            new Handler(context.getMainLooper()).post(alertDialogTask);
        } else {
            alertDialogTask.run();
        }
    }
}

package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Shows a multiple-choice list dialog from any thread.
 */
public class SimpleMultiChoiceDialog {
    public static final String TAG = "SimpleMultiChoiceDialog";
    /**
     * Alert Dialog 형태로 아이템을 사용자에게 보여준다
     * @param context 유효한 Context
     * @param title dialog 상단 title
     * @param multiSelectListener 사용자가 아이템을 선택했을 때 호출 될 리스너
     * @param positiveButtonText 긍정 버튼 텍스트
     * @param positiveListener 긍정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param negativeButtonText 부정 버튼 텍스트
     * @param negativeListener 부정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     */
    public static void show(@NonNull Context context, @NonNull String title, @NonNull List<String> items,
                            @Nullable final DialogInterface.OnMultiChoiceClickListener multiSelectListener,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener) {
        // Allows cancelling by back press or an outside touch, and passes no cancel listener.
        show(context, title, items, multiSelectListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, true);
    }

    /**
     * Alert Dialog 형태로 아이템을 사용자에게 보여준다
     * @param context 유효한 Context
     * @param title dialog 상단 title
     * @param multiSelectListener 사용자가 아이템을 선택했을 때 호출 될 리스너
     * @param positiveButtonText 긍정 버튼 텍스트
     * @param positiveListener 긍정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param negativeButtonText 부정 버튼 텍스트
     * @param negativeListener 부정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param cancelListener 취소 리스너
     * @param isCancelable 바깥 터치 및 백버튼 터치시 dialog 종료 여부
     */
    public static void show(@NonNull Context context, @NonNull String title, @NonNull List<String> items,
                            @Nullable final DialogInterface.OnMultiChoiceClickListener multiSelectListener,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {
        // Converts the list to an array because the AlertDialog multi-choice API takes
        // CharSequence[]. An empty list gives a dialog with no items.
        CharSequence[] charSequenceList = items.toArray(new CharSequence[items.size()]);
        // Passes null checkedItems, so every item starts unchecked.
        show(context, title, charSequenceList, null, multiSelectListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, cancelListener, isCancelable);
    }

    /**
     * Alert Dialog 형태로 아이템을 사용자에게 보여준다
     * @param context 유효한 application Context
     * @param title dialog 상단 title
     * @param items dialog에서 선택할 아이템 리스트
     * @param checkedItems 기본 선택 아이템
     * @param multiSelectListener multi item 선택 이벤트 리스너
     * @param positiveButtonText 긍정 버튼 텍스트
     * @param positiveListener 긍정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param negativeButtonText 부정 버튼 텍스트
     * @param negativeListener 부정 버튼 이벤트 클릭 리스너 (cancel되면 실행 안됨)
     * @param cancelListener 취소 리스너
     * @param isCancelable 바깥 터치 및 백버튼 터치 dialog 종료 여부
     */
    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final CharSequence[] items,
                            @Nullable final boolean[] checkedItems, @Nullable final DialogInterface.OnMultiChoiceClickListener multiSelectListener,
                            @Nullable final String positiveButtonText, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener, final boolean isCancelable) {
        // When checkedItems is given, its length should match items, one flag per item in the same
        // order.
        Runnable alertDialogTask = new Runnable() {
            @Override
            public void run() {
                // Builder.show() creates and shows the dialog in one call, matching
                // create().show() in the other dialogs.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMultiChoiceItems(items, checkedItems, multiSelectListener)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(negativeButtonText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(isCancelable)
                        .show();
            }
        };

        // Alert창은 메인(메시지) 스레드에서만 만들어질 수 있기에 다른 스레드를 통해서 만들어진 경우에 대한 처리를 해준다.
        if (Looper.myLooper() != context.getMainLooper()) {
            // Posting makes show() return before the dialog appears. Callers must not expect it to
            // be visible on return.
            new Handler(context.getMainLooper()).post(alertDialogTask);
        } else {
            alertDialogTask.run();
        }
    }
}

/*
 * Shows a launching notice in an alert dialog and, when the notice has a URL, adds a button that
 * opens that URL in a web view activity started for a result. The activity, notice and close
 * listener are kept in fields so that onActivityResult, which the host activity must forward, can
 * rebuild the same dialog when the web view returns. The notice therefore reappears after each
 * detail view until the user presses the close button, which clears the state and notifies the
 * listener once.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * 공지사항 팝업을 담당하는 UI 클래스&lt;br/&gt;
 */
public final class NoticePopup {

    private static final String TAG = NoticePopup.class.getSimpleName();

    /**
     * Marks results that come from the detail web view, so onActivityResult can ignore results for
     * any other request code.
     */
    private static final int ACTIVITY_REQUEST_CODE = 38294;

    /**
     * 공지사항 팝업이 표시되는 Activity
     */
    private Activity mActivity;

    /**
     * 공지사항 정보 데이터
     */
    private LaunchingNoticeInfo mNoticeInfo;

    /**
     * 공지사항 팝업이 닫힌 시점에 대한 리스너
     */
    private OnCloseListener mCloseListener;

    /**
     * 공지사항 팝업 표출
     * @param activity the activity
     * @param noticeInfo the notice info
     * @param listener the notice popup close listener
     */
    public void show(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo, @Nullable final OnCloseListener listener) {
        // Kept so that onActivityResult can call show again with the same values after the detail
        // page closes.
        this.mActivity = activity;
        this.mNoticeInfo = noticeInfo;
        this.mCloseListener = listener;

        String closeBtnText = DisplayLanguage.getLanguageSet().common_ok_button;
        DialogInterface.OnClickListener closeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the close button ends the popup; the detail button leaves the state in
                // place so the dialog can be shown again.
                onClosed();
            }
        };

        // 공지사항에 상세 내역 URL이 있는 경우/없는 경우로 나눠서 팝업을 표출
        final String url = noticeInfo.getUrl();
        // A null or empty URL gives a dialog with one close button and no detail button.
        if (!TextUtils.isEmpty(url)) {
            String detailBtnText = DisplayLanguage.getLanguageSet().common_show_detail_button;
            DialogInterface.OnClickListener detailButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
                    intent.setUrl(url);
                    intent.setBackButtonVisible(false);
                    intent.setIsDebugMode(Gamebase.isDebugMode());

                    // The result returns through onActivityResult with ACTIVITY_REQUEST_CODE only
                    // if the host activity forwards its own onActivityResult calls to this object.
                    activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                }
            };

            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    detailBtnText,
                    detailButtonClickListener,
                    DisplayLanguage.getLanguageSet().common_close_button,
                    closeButtonClickListener,
                    false);
        } else {
            SimpleAlertDialog.show(
                    activity,
                    noticeInfo.getTitle(),
                    noticeInfo.getMessage(),
                    DisplayLanguage.getLanguageSet().common_close_button,
                    closeButtonClickListener,
                    false);
        }
    }

    /**
     * Activity 가 닫힌 경우 처리를 담당 &lt;br/&gt;
     * 여기서는 공지사항 상세 내역 화면이 닫힌 경우에 대한 처리를 한다&lt;br/&gt;
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests on the same activity are passed over without logging or any
        // change of state.
        if (requestCode != ACTIVITY_REQUEST_CODE) {
            return;
        }
        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode +
                ", data: " + data + ")");

        // If the state has already been cleared, the dialog cannot be rebuilt, so the popup is
        // closed instead.
        if (null == mActivity || null == mNoticeInfo) {
            Logger.w(TAG, "mActivity == null || mNoticeInfo == null");
            onClosed();
        } else {
            // The result code and data are not used, so the notice is shown again however the web
            // view ended.
            show(mActivity, mNoticeInfo, mCloseListener);
        }
    }

    private void onClosed() {
        Logger.d(TAG, "onClosed");
        mActivity = null;
        mNoticeInfo = null;
        // The listener is cleared after it fires, so a later onClosed call does not notify it a
        // second time.
        if (null != mCloseListener) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

    /**
     * The Interface OnCloseListener.
     */
    public interface OnCloseListener {
        /**
         * 공지사항 팝업이 닫힌 시점에 대한 리스너
         */
        void onClose();
    }
}

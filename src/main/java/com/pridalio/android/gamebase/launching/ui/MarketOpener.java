/*
 * Opens the store page at a given URL and reports when the started activity returns a result.
 * openMarket stores one pending listener and request code, replacing any earlier pair, and starts
 * an ACTION_VIEW intent for a result. onActivityResult, forwarded by the hosting Activity, checks
 * the code and calls the listener once before clearing it.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

final class MarketOpener {
    public static final String TAG = MarketOpener.class.getSimpleName();

    public interface OnCloseListener {
        void onClose();
    }

    private int mRequestCode;
    private OnCloseListener mCloseListener;

    void openMarket(@NonNull Activity activity, @NonNull String marketUrl, @Nullable OnCloseListener marketViewCloseListener, int requestCode) {
        Logger.d(TAG, "openMarket(" + marketUrl + ")");

        mCloseListener = marketViewCloseListener;
        mRequestCode = requestCode;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));

        activity.startActivityForResult(intent, mRequestCode);
    }

    private void onClosed() {
        Logger.d(TAG, "Closed");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            // Cleared so the same listener cannot be called twice.
            mCloseListener = null;
        }
    }

    /**
     * onActivityResult(int, int, Intent) 함수에 상응하는 callback 함수.
     * {@link LaunchingStatusPopup}를 사용하는 Activity의 해당 메서드 안에서 호출해야 한다.
     * @param requestCode 요청시 사용한 requestcode.
     * @param resultCode {@link Activity#RESULT_OK} 또는 {@link Activity#RESULT_CANCELED}을 사용.
     * @param data Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, such as the maintenance page's, is ignored and leaves the
        // pending listener in place.
        if (requestCode != mRequestCode) {
            return;
        }

        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

        onClosed();
    }
}

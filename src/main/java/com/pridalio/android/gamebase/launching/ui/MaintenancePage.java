/*
 * Opens the detailed maintenance screen and reports back once the opened activity returns a
 * result. show stores the listener and request code first. When the page type is URL or URL_PARAM,
 * it hands the server URL to an external viewer with ACTION_VIEW. Otherwise it opens
 * WebViewActivity with a local page, taking the URL from manifest meta-data when that is set and
 * from the bundled asset when it is not. onActivityResult, forwarded by the hosting Activity,
 * checks the stored request code and calls the listener at most once.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

final class MaintenancePage {
    private static final String TAG = MaintenancePage.class.getSimpleName();
    /**
     * Manifest meta-data key; when its value is non-empty, it takes the place of the bundled
     * maintenance page.
     */
    private static final String META_DATA_URL_KEY = "com.gamebase.maintenance.detail.url";
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/maintenance/gamebase-maintenance.html";

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * {@link MaintenancePage}에서 사용할 meta data.
     * {@link PackageManager#GET_META_DATA}를 통해 얻어온다.
     */
    private class MetaData {
        private String mUrl;

        /**
         *
         * @param context ApplicationInfo 객체에서 meta data를 얻어오기 위한 Context 객체
         */
        public MetaData(@NonNull Context context) {
            // The meta-data is read once, here. If there is no PackageManager, no meta-data
            // bundle, or a NameNotFoundException, mUrl stays null and hasData returns false.
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return;
                }

                int flag = PackageManager.GET_META_DATA;
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), flag);

                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    mUrl = metaData.getString(META_DATA_URL_KEY);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            // TextUtils.isEmpty treats null and an empty string the same, so either one falls back
            // to the default page.
            return !TextUtils.isEmpty(mUrl);
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private int mRequestCode;
    private OnCloseListener mCloseListener;

    public void show(@NonNull Activity launchingActivity, @NonNull String statusMessage, @NonNull LaunchingMaintenanceInfo maintenanceInfo,
              @Nullable OnCloseListener checkSystemFinishedListener, int requestCode) {
        Logger.d(TAG, "show()");

        String url = maintenanceInfo.getUrl();
        Logger.i(TAG, "url: " + url);

        // Stored before any activity starts so onActivityResult can match the code and reach this
        // listener. A later show call replaces both.
        mCloseListener = checkSystemFinishedListener;
        mRequestCode = requestCode;

        String pageTypeCode = maintenanceInfo.getPageTypeCode();
        // The match ignores case, so "url_param" also counts as external.
        boolean isExternalUrl = pageTypeCode.equalsIgnoreCase("URL") || pageTypeCode.equalsIgnoreCase("URL_PARAM");
        if (isExternalUrl == true) {
            showDetailExternalView(launchingActivity, url);
        } else {
	        // 메타데이터로 점검 페이지 URL 설정 우선
	        MetaData metaData = new MetaData(launchingActivity);
	        // The server URL is replaced only in this branch; the external branch uses it as
	        // given.
	        if (metaData.hasData()) {
		        url = metaData.getUrl();
	        } else {
		        url = DEFAULT_DETAIL_URL;
	        }
            showDetailWebView(launchingActivity, statusMessage, url, maintenanceInfo);
        }
    }

    private void showDetailExternalView(@NonNull Activity launchingActivity, @NonNull String maintenanceUrl) {
        Logger.d(TAG,"showDetailExternalView()");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(maintenanceUrl));
        // The external app's result comes back to the Activity under mRequestCode, and that result
        // is what ends the flow.
        launchingActivity.startActivityForResult(intent, mRequestCode);
    }

    private void showDetailWebView(@NonNull Activity launchingActivity, @NonNull String statusMessage, @NonNull String maintenanceUrl, @NonNull LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d(TAG, "showDetailWebView()");

        // Packs the status message and each maintenance field so the page can read them through
        // the gamebase/getMaintenanceInfo protocol registered below.
        MaintenanceProtocol maintenanceProtocol = new MaintenanceProtocol(
                statusMessage, maintenanceInfo.getMessage(), maintenanceInfo.getBeginDate(), maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(), maintenanceInfo.getLocalBeginDate(), maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode()
        );

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "getMaintenanceInfo", maintenanceProtocol);

        // The maintenance message is passed as HTML along with the page URL.
        String html = maintenanceInfo.getMessage();

        WebViewIntent intent = new WebViewIntent(launchingActivity, WebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(maintenanceUrl);
        intent.setHTML(html);
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().launching_maintenance_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());
        launchingActivity.startActivityForResult(intent, mRequestCode);
    }

    /**
     * onActivityResult(int, int, Intent) 함수에 상응하는 callback 함수.
     * {@link LaunchingStatusPopup}를 사용하는 Activity의 해당 메서드 안에서 호출해야 한다.
     *
     * @param requestCode 요청시 사용한 requestcode.
     * @param resultCode  {@link Activity#RESULT_OK} 또는 {@link Activity#RESULT_CANCELED}을 사용.
     * @param data Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, such as the market's, are left for the other helper.
        if (requestCode != mRequestCode) {
            return;
        }

        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

        onClosed();
    }

    private void onClosed() {
        Logger.d(TAG, "Closed popup");

        if (mCloseListener != null) {
            // The listener is cleared after the call, so a second result with the same code does
            // not report the close twice.
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }
}

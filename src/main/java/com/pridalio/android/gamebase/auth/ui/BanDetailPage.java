/*
 * Opens a web page with the details of a ban and tells a listener when that page closes. The page
 * URL comes from the app's manifest meta-data when set, and otherwise from a bundled asset page.
 * The ban fields and localized labels are handed to the page through a protocol handler, and the
 * page runs in a web view activity started for a result. The caller must pass activity results
 * back through onActivityResult, which matches the request code and fires the stored listener
 * once.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

final class BanDetailPage {
    private static final String TAG = "BanDetailPage";

    /**
     * Request code matched in onActivityResult. Results with any other code are ignored, so the
     * listener fires only for this page.
     */
    private static final int ACTIVITY_RESULT_CODE = 38293;

    private static final String META_DATA_URL_KEY = "com.gamebase.ban.detail.url";

    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/ban/gamebase-banInfo.html";

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Held from show until the matching result arrives. Calling show again before then replaces
     * it, so only the latest caller is told.
     */
    private OnCloseListener mCloseListener;

    public void show(final @NonNull Activity activity, final @NonNull BanInfo banInfo, final @Nullable OnCloseListener listener) {
        Logger.d(TAG, "show()");

        mCloseListener = listener;

        final MetaData metadata = new MetaData(activity);
        // A missing or empty meta-data value falls back to the bundled asset page.
        final String url = metadata.hasData() ? metadata.getUrl() : DEFAULT_DETAIL_URL;

        showDetailWebView(activity, url, banInfo);
    }

    private void showDetailWebView(final @NonNull Activity activity, final @NonNull String url, final @NonNull BanInfo banInfo) {
        Logger.d(TAG, "showDetailWebView(" + url + ")");

        // Stays empty for ban types other than TEMPORARY and PERMANENT, and for a missing one.
        String banDate = "";
        // Temporary bans show the begin and end days, read from epoch milliseconds in the device's
        // time zone. Calendar months are zero-based, hence the +1: January, index 0, prints as 01.
        if ("TEMPORARY".equalsIgnoreCase(banInfo.banType)) {
            Calendar currentTimeZone = Calendar.getInstance();
            TimeZone timeZone = currentTimeZone.getTimeZone();
            Logger.v(TAG, "currentTimeZone : " + timeZone.getDisplayName());

            Calendar beginDate = Calendar.getInstance(timeZone);
            Calendar endDate = Calendar.getInstance(timeZone);
            beginDate.setTimeInMillis(banInfo.beginDate);
            endDate.setTimeInMillis(banInfo.endDate);

            String bd = String.format(Locale.getDefault(), "%04d-%02d-%02d", beginDate.get(Calendar.YEAR), beginDate.get(Calendar.MONTH)+1, beginDate.get(Calendar.DAY_OF_MONTH));
            Logger.v(TAG, "Ban beginDate : " + bd + String.format(Locale.getDefault(), ", %02d:%02d", beginDate.get(Calendar.HOUR_OF_DAY), beginDate.get(Calendar.MINUTE)));

            String ed = String.format(Locale.getDefault(), "%04d-%02d-%02d", endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH)+1, endDate.get(Calendar.DAY_OF_MONTH));
            Logger.v(TAG, "Ban   endDate : " + ed + String.format(Locale.getDefault(), ", %02d:%02d", endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE)));

            // Only the days reach the page, in the form yyyy-MM-dd ~ yyyy-MM-dd. Hours and minutes
            // go only to the log.
            banDate = bd + " ~ "+ed;
        }
        else if ("PERMANENT".equalsIgnoreCase(banInfo.banType)) {
            banDate = DisplayLanguage.getLanguageSet().ban_permanent_label;
        }

        final BanDetailProtocol protocol = new BanDetailProtocol(
                DisplayLanguage.getLanguageSet().ban_detailpage_title,
                DisplayLanguage.getLanguageSet().ban_description_label,
                DisplayLanguage.getLanguageSet().ban_user_id_label, banInfo.userId,
                DisplayLanguage.getLanguageSet().ban_reason_label, banInfo.message,
                DisplayLanguage.getLanguageSet().ban_date_label, banDate,
                DisplayLanguage.getLanguageSet().ban_detailpage_cs_guide_message,
                DisplayLanguage.getLanguageSet().ban_cs_label, banInfo.csUrl, banInfo.csInfo);

        final WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // Registers the filled protocol on the handler under the gamebase scheme and the
        // getBanInfo name. The handler then travels to the web view through the intent.
        protocolHandler.setProtocol("gamebase", "getBanInfo", protocol);

        final WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(url);
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().ban_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());

        // Started for a result so that closing the web view comes back through onActivityResult
        // with this request code.
        activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE);
    }

    /**
     * Any result code counts as closed; only the request code is checked.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == ACTIVITY_RESULT_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {
        Logger.d(TAG, "onClosed");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            // Cleared after firing, so a repeated result with this code does not call the listener
            // twice.
            mCloseListener = null;
        }
    }

    /**
     * Reads the detail URL from the application's manifest meta-data. mUrl stays null when there
     * is no package manager, when the package lookup fails (the exception is only printed), when
     * there is no meta-data bundle, or when the key is absent.
     */
    private class MetaData {
        private String mUrl;

        public MetaData(@NonNull Context context) {
            Bundle metaData;
            try {
                PackageManager pkgManager = context.getPackageManager();
                if (pkgManager == null) {
                    return;
                }
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
                if (metaData != null) {
                    mUrl = metaData.getString(META_DATA_URL_KEY);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            return !TextUtils.isEmpty(mUrl);
        }
        public String getUrl() {
            return mUrl;
        }
    }
}

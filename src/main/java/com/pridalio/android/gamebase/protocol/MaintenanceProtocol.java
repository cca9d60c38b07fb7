/*
 * Delivers maintenance details to a page's JavaScript callback when the page asks for maintenance
 * info. The eight strings are fixed in the constructor and round-trip through a Parcel as one
 * Bundle keyed by the constants. On request, the local begin and end times, stored as millisecond
 * strings, are parsed and passed as numbers. The escaped message and detail message are passed
 * along with them.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaintenanceProtocol implements WebProtocol {

    private static final String TAG = "ContentValues";

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getMaintenanceInfo";

    /**
     * Both writeToParcel and CREATOR use these keys, so changing one side alone loses that field:
     * getString returns null for a missing key.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";
    private static final String LOCAL_BEGIN_DATE_KEY = "local_begin_date";
    private static final String LOCAL_END_DATE_KEY = "local_end_date";
    private static final String PAGE_TYPE_CODE_KEY = "page_type_code";

    /**
     * Any field may be null after unparceling. mLocalBeginDate and mLocalEndDate must hold decimal
     * millisecond counts. mMessage and mDetailMessage must be non-null whenever a callback is
     * present.
     */
    private final String mMessage;
    private final String mDetailMessage;
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;
    private final String mLocalBeginDate;
    private final String mLocalEndDate;
    private final String mPageTypeCode;

    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel in) {
            // Reads back the single Bundle written by writeToParcel, using this class's loader.
            Bundle bundle = in.readBundle(MaintenanceProtocol.class.getClassLoader());
            return new MaintenanceProtocol(
                bundle.getString(MESSAGE_KEY),
                bundle.getString(DETAIL_MESSAGE_KEY),
                bundle.getString(BEGIN_DATE_KEY),
                bundle.getString(END_DATE_KEY),
                bundle.getString(TIME_ZONE_KEY),
                bundle.getString(LOCAL_BEGIN_DATE_KEY),
                bundle.getString(LOCAL_END_DATE_KEY),
                bundle.getString(PAGE_TYPE_CODE_KEY)
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };

    public MaintenanceProtocol(
        final String message,
        final String detailMessage,
        final String beginDate,
        final String endDate,
        final String timeZone,
        final String localBeginDate,
        final String localEndDate,
        final String pageTypeCode
    ) {
        this.mMessage = message;
        this.mDetailMessage = detailMessage;
        this.mBeginDate = beginDate;
        this.mEndDate = endDate;
        this.mTimeZone = timeZone;
        this.mLocalBeginDate = localBeginDate;
        this.mLocalEndDate = localEndDate;
        this.mPageTypeCode = pageTypeCode;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // The callback name comes from the URL's callback query parameter. The local dates below
        // are parsed before it is checked, so a null or non-numeric local date throws
        // NumberFormatException even when no callback is given.
        final String callback = Uri.parse(url).getQueryParameter("callback");

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 시작 시간 구하기
        final long localBeginDateMillisecondsLong = Long.parseLong(mLocalBeginDate);
        // The value is an offset from the epoch, and SimpleDateFormat renders it in the device's
        // default time zone.
        final Date localBeginDateDate = new Date(localBeginDateMillisecondsLong);
        final String localBeginDateString = simpleDateFormat.format(localBeginDateDate);

        // 끝 시간 구하기
        final long localEndDateMillisecondsLong = Long.parseLong(mLocalEndDate);
        final Date localEndDateDate = new Date(localEndDateMillisecondsLong);
        final String localEndDateString = simpleDateFormat.format(localEndDateDate);

        if (!TextUtils.isEmpty(callback)) {
            // Newlines become <br/> so the text shows line breaks in HTML. Double quotes become
            // &quot; so they cannot end the JavaScript string literal built below.
            final String message = mDetailMessage.replace("\n", "<br/>").replace("\"", "&quot;");

            // For callback show, message Down, begin 1000, end 2000 and detail a, newline, b, this
            // builds javascript:show("Down", 1000, 2000, "a<br/>b"). The dates are unquoted, so
            // the page receives them as JavaScript numbers.
            final String query =
                "javascript:" + callback + "("
                    + "\"" + mMessage.replace("\n", "<br/>").replace("\"", "&quot;") + "\", "
                    + localBeginDateMillisecondsLong + ", "
                    + localEndDateMillisecondsLong + ", "
                    + "\"" + message + "\""
                    + ")";

            Logger.d(TAG, "call " + query);
            webView.loadUrl(query);
        } else {
            // With no callback nothing is delivered, but true is still returned.
            Logger.w(TAG, "Maintenance callback parameter is empty.");
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields go into one Bundle written as a single item, which CREATOR reads back with
        // readBundle. Null fields stay null.
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);
        bundle.putString(LOCAL_BEGIN_DATE_KEY, mLocalBeginDate);
        bundle.putString(LOCAL_END_DATE_KEY, mLocalEndDate);
        bundle.putString(PAGE_TYPE_CODE_KEY, mPageTypeCode);
        dest.writeBundle(bundle);
    }
}

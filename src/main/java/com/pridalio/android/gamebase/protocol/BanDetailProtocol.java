/*
 * Holds twelve ban-notice strings (title, description, labelled user ID, reason and date, detail
 * text, and support URL, link text and email) and hands them to a WebView page. When the page
 * opens a custom-scheme URL, shouldHandleCustomScheme reads its callback query parameter and runs
 * that JavaScript function with all twelve values as arguments. writeToParcel and CREATOR carry
 * the same values across a Parcel inside one Bundle, so an instance can be rebuilt intact.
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

import org.json.JSONObject;

public class BanDetailProtocol implements WebProtocol {

    private static final String TAG = "ContentValues";

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getBanInfo";

    /**
     * These keys are shared by writeToParcel and CREATOR. A key changed on only one side makes
     * getString return null for that value after a round trip.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_USER_ID_LABEL = "user_id_label";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REASON_LABEL = "reason_label";
    private static final String KEY_REASON = "reason";
    private static final String KEY_DATE_LABEL = "date_label";
    private static final String KEY_DATE = "date";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_CS_URL_REPLACE_TEXT = "cs_url_replace_text";
    private static final String KEY_CS_URL = "cs_url";
    private static final String KEY_CS_EMAIL = "cs_email";

    private final String mTitle;
    private final String mDescription;
    private final String mUserIDLabel;
    private final String mUserID;
    private final String mReasonLabel;
    private final String mReason;
    private final String mDateLabel;
    private final String mDate;
    private final String mDetail;
    private final String mCsUrlReplaceText;
    private final String mCsUrl;
    private final String mCsEmail;

    /**
     * Rebuilds the object from the Bundle written by writeToParcel, passing values in the
     * constructor's parameter order. Every parameter is a String, so swapping two lines here would
     * still compile but would put values in the wrong fields.
     */
    public static Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {
        @Override
        public BanDetailProtocol createFromParcel(Parcel in) {
            // Uses this class's loader to unparcel the Bundle.
            Bundle bundle = in.readBundle(BanDetailProtocol.class.getClassLoader());
            return new BanDetailProtocol(
                bundle.getString(KEY_TITLE),
                bundle.getString(KEY_DESCRIPTION),
                bundle.getString(KEY_USER_ID_LABEL),
                bundle.getString(KEY_USER_ID),
                bundle.getString(KEY_REASON_LABEL),
                bundle.getString(KEY_REASON),
                bundle.getString(KEY_DATE_LABEL),
                bundle.getString(KEY_DATE),
                bundle.getString(KEY_DETAIL),
                bundle.getString(KEY_CS_URL_REPLACE_TEXT),
                bundle.getString(KEY_CS_URL),
                bundle.getString(KEY_CS_EMAIL)
            );
        }

        @Override
        public BanDetailProtocol[] newArray(int size) {
            return new BanDetailProtocol[size];
        }
    };

    /**
     * Stores each argument unchanged, with no validation, so any field may be null or empty.
     */
    public BanDetailProtocol(
        String title, String description,
        String userIDLabel, String userID,
        String reasonLabel, String reason,
        String dateLabel, String date,
        String detail,
        String csURLReplaceText, String csURL,
        String csEmail
    ) {
        this.mTitle = title;
        this.mDescription = description;
        this.mUserIDLabel = userIDLabel;
        this.mUserID = userID;
        this.mReasonLabel = reasonLabel;
        this.mReason = reason;
        this.mDateLabel = dateLabel;
        this.mDate = date;
        this.mDetail = detail;
        this.mCsUrlReplaceText = csURLReplaceText;
        this.mCsUrl = csURL;
        this.mCsEmail = csEmail;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // For a URL ending in "?callback=showBan", this gives "showBan". A missing or empty
        // parameter yields null or "", and the else branch only logs.
        final String callback = Uri.parse(url).getQueryParameter("callback");
        if (!TextUtils.isEmpty(callback)) {
            // JSONObject.quote turns each value into a double-quoted, escaped literal, so text
            // containing quotes cannot end the argument list early. With title "Banned" and
            // callback showBan, the call begins javascript:showBan("Banned", and passes the
            // remaining eleven values in the same order. The page function reads them by position,
            // so this order must stay in step with it.
            final String query =
                "javascript:" + callback + "("
                    + JSONObject.quote(mTitle) + ", "
                    + JSONObject.quote(mDescription) + ", "
                    + JSONObject.quote(mUserIDLabel) + ", "
                    + JSONObject.quote(mUserID) + ", "
                    + JSONObject.quote(mReasonLabel) + ", "
                    + JSONObject.quote(mReason) + ", "
                    + JSONObject.quote(mDateLabel) + ", "
                    + JSONObject.quote(mDate) + ", "
                    + JSONObject.quote(mDetail) + ", "
                    + JSONObject.quote(mCsUrlReplaceText) + ", "
                    + JSONObject.quote(mCsUrl) + ", "
                    + JSONObject.quote(mCsEmail)
                    + ")";
            Logger.d(TAG, "call " + query);
            // Loading a javascript: URL runs the call inside the page that is currently shown.
            webView.loadUrl(query);
        } else {
            Logger.w(TAG, "BanInfo callback parameter is empty.");
        }
        // Returns true on both branches, including when no callback was given.
        return true;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Putting the values in a Bundle lets CREATOR read them by key rather than by write
        // position.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, mTitle);
        bundle.putString(KEY_DESCRIPTION, mDescription);
        bundle.putString(KEY_USER_ID_LABEL, mUserIDLabel);
        bundle.putString(KEY_USER_ID, mUserID);
        bundle.putString(KEY_REASON_LABEL, mReasonLabel);
        bundle.putString(KEY_REASON, mReason);
        bundle.putString(KEY_DATE_LABEL, mDateLabel);
        bundle.putString(KEY_DATE, mDate);
        bundle.putString(KEY_DETAIL, mDetail);
        bundle.putString(KEY_CS_URL_REPLACE_TEXT, mCsUrlReplaceText);
        bundle.putString(KEY_CS_URL, mCsUrl);
        bundle.putString(KEY_CS_EMAIL, mCsEmail);
        dest.writeBundle(bundle);
    }
}

/*
 * Answers a page's request for the current user ID by calling back into its JavaScript. The page
 * names a function in the URL's callback query parameter, and the Gamebase user ID is passed to it
 * as a quoted string.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class GetUserIdProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getuserid";

    public static Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel in) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        final String callback = Uri.parse(url).getQueryParameter("callback");
        // With no callback name there is nowhere to deliver the ID, so nothing runs, but the URL
        // still counts as handled.
        if (!TextUtils.isEmpty(callback)) {
            final String userID = Gamebase.getUserID();
            // For callback onId and user ID abc this gives javascript:onId("abc"). A null ID is
            // concatenated as the text null inside the quotes.
            final String query = "javascript:" + callback + "(\"" + userID + "\")";
            webView.loadUrl(query);
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

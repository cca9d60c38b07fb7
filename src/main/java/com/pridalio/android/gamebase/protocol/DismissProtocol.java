/*
 * Closes the hosting activity when a page triggers the dismiss action. It holds no state, so
 * parceling writes nothing and unparceling just makes a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class DismissProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "dismiss";

    /**
     * Ignores the parcel, matching writeToParcel, which writes no data.
     */
    public static Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {
        @Override
        public DismissProtocol createFromParcel(Parcel in) {
            return new DismissProtocol();
        }

        @Override
        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // The URL is not inspected. Returning true reports the custom URL as handled.
        activity.finish();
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

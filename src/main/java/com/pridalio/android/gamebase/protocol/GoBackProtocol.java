/*
 * Moves the WebView one step back in its history when a page triggers the go-back action. Being
 * stateless, it writes nothing when parceled and builds a fresh instance when read back.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class GoBackProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "goback";

    /**
     * Ignores the parcel, since writeToParcel stores nothing.
     */
    public static Parcelable.Creator<GoBackProtocol> CREATOR = new Parcelable.Creator<GoBackProtocol>() {

        @Override
        public GoBackProtocol createFromParcel(Parcel parcel) {
            return new GoBackProtocol();
        }

        @Override
        public GoBackProtocol[] newArray(int i) {
            return new GoBackProtocol[i];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // When there is no earlier history entry, nothing happens, yet true is still returned, so
        // the URL is reported as handled either way. Otherwise any load in progress is halted
        // before stepping back.
        if (webView.canGoBack()) {
            webView.stopLoading();
            webView.goBack();
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}

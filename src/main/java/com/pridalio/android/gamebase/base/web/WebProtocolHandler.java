package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The protocols a web view page may call, by scheme and action ("gamebase://getBanInfo?callback=f"
 * has scheme "gamebase" and action "getBanInfo"). Scheme and action match ignoring case.
 */
public class WebProtocolHandler implements Parcelable {
    private final Map<String, WebProtocol> mProtocols = new HashMap<>();

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel in) {
            WebProtocolHandler handler = new WebProtocolHandler();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                // Reads each key and protocol in the order writeToParcel wrote them. The class
                // loader is this class's own, so protocol classes must be loadable from it.
                WebProtocol protocol = in.readParcelable(WebProtocolHandler.class.getClassLoader());
                handler.mProtocols.put(key, protocol);
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };

    public WebProtocolHandler() {
    }

    public void setProtocol(String scheme, String action, WebProtocol protocol) {
        // Any case works here because the key is lowercased. "GameBase", "getBanInfo" and
        // "gamebase", "getbaninfo" share one entry.
        mProtocols.put(makeKey(scheme, action), protocol);
    }

    /**
     * Hands the URL to the protocol registered for its scheme and action.
     *
     * @return false when no protocol is registered for the URL
     */
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        WebProtocol protocol = mProtocols.get(makeKey(uri.getScheme(), uri.getHost()));
        return protocol != null && protocol.shouldHandleCustomScheme(activity, webView, url);
    }

    private static String makeKey(String scheme, String action) {
        return (scheme + "://" + action).toLowerCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first, then key and protocol pairs. createFromParcel reads back in
        // exactly this order.
        dest.writeInt(mProtocols.size());
        for (Map.Entry<String, WebProtocol> entry : mProtocols.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }
}

package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles one custom-scheme URL (such as gamebase://dismiss) that a page in the web view opens.
 * It travels to the web view activity inside its intent, so it is Parcelable.
 */
public interface WebProtocol extends Parcelable {
    /**
     * @return true when the URL was handled, so the web view must not load it
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}

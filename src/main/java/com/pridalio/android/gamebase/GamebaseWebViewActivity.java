/*
 * Passes each URL checked by shouldHandleCustomScheme to GamebaseWebView's scheme event matching,
 * then returns the base activity's own decision.
 */
package com.pridalio.android.gamebase;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

public class GamebaseWebViewActivity extends WebViewActivity {
    @Override
    protected boolean shouldHandleCustomScheme(WebView view, String url) {
        GamebaseWebView.shouldHandleCustomSchemeForEvent(view, url);

        return super.shouldHandleCustomScheme(view, url);
    }
}

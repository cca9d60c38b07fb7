/*
 * Builds a browser screen from the extras of a WebViewIntent: onCreate applies orientation,
 * navigation bar color and height, title, back and close button images and debugging, then loads
 * the page. The WebViewClient sends each navigation through shouldHandleCustomScheme, which offers
 * the URL first to the WebProtocolHandler carried in the intent and then blocks any scheme the
 * view can't load. The back button and the system back key step through page history before
 * leaving the screen. The close button leaves at once.
 */
package com.pridalio.android.gamebase.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * Shows a page under a navigation bar (title, back and close buttons) and hands the custom-scheme
 * URLs it opens to the protocols in its WebViewIntent. Every close is a normal one: the result is
 * RESULT_OK.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    private WebView mWebView;
    private WebProtocolHandler mWebProtocolHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        int screenOrientation = intent.getIntExtra(WebViewIntent.EXTRA_SCREEN_ORIENTATION, 0);
        if (screenOrientation != 0) {
            setRequestedOrientation(screenOrientation);
        }
        setContentView(R.layout.activity_web_browser);
        // Set once, before any exit path can run, so neither the close button nor the back key has
        // to set a result of its own.
        setResult(RESULT_OK);

        // Null when the caller set no protocol; shouldHandleCustomScheme checks for null before
        // using it.
        mWebProtocolHandler = intent.getParcelableExtra(WebViewIntent.EXTRA_WEB_PROTOCOL);

        View navigationBar = findViewById(R.id.navigation_bar);
        int navigationBarColor = intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_COLOR, -1);
        if (navigationBarColor != -1) {
            navigationBar.setBackgroundColor(navigationBarColor);
        }
        int navigationBarHeight = intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_HEIGHT, -1);
        if (navigationBarHeight != -1) {
            // The extra is in dp and is converted to pixels with the display density; for example
            // 48 dp at density 2.0 becomes 96 px. Changing the existing layout params in place is
            // enough because the view has not been laid out yet in onCreate.
            navigationBar.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, navigationBarHeight, getResources().getDisplayMetrics());
        }

        ((TextView) findViewById(R.id.title_view)).setText(intent.getStringExtra(WebViewIntent.EXTRA_TITLE_TEXT));

        View backButton = findViewById(R.id.back_button);
        // Defaults to visible when the extra is absent. INVISIBLE, unlike GONE, keeps the button's
        // space in the layout.
        backButton.setVisibility(intent.getBooleanExtra(WebViewIntent.EXTRA_BACK_BUTTON_VISIBLE, true) ? View.VISIBLE : View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the button steps back in page history the same way
                // the system back key does.
                onBackPressed();
            }
        });
        setImage(R.id.back_button_image, intent.getIntExtra(WebViewIntent.EXTRA_BACK_BUTTON_IMAGE_RESOURCE, 0));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back button, this leaves regardless of page history.
                finish();
            }
        });
        setImage(R.id.close_button_image, intent.getIntExtra(WebViewIntent.EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, 0));

        if (intent.getBooleanExtra(WebViewIntent.EXTRA_DEBUG_MODE, false)) {
            // This switch is static: it enables inspection of web contents for every WebView in
            // the app process, not just this one, and nothing here turns it off again.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself.
                return shouldHandleCustomScheme(view, url);
            }
        });

        String url = intent.getStringExtra(WebViewIntent.EXTRA_URL);
        Logger.d(TAG, "load(" + url + ")");
        // With a null or empty URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    private void setImage(int imageViewId, int resourceId) {
        if (resourceId != 0) {
            ((ImageView) findViewById(imageViewId)).setImageResource(resourceId);
        }
    }

    /**
     * A registered protocol handles its URL; any other scheme than http(s) and file can't be
     * loaded in the page, so it is consumed too.
     *
     * @return true when the web view must not load the URL
     */
    protected boolean shouldHandleCustomScheme(WebView view, String url) {
        // The registered protocol gets the first chance; a URL it declines still falls through to
        // the scheme check below.
        if (mWebProtocolHandler != null && mWebProtocolHandler.shouldHandleCustomScheme(this, view, url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        // With history, back moves within the page; otherwise the activity closes with the
        // RESULT_OK set in onCreate. The null check covers a back press before mWebView is
        // assigned.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

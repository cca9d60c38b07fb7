package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A class supports webview related tasks.
 */
final class GamebaseWebView {
    private static final String TAG = GamebaseWebView.class.getSimpleName();

    static final String SCHEME_POSTFIX = "://";

    /**
     * Used both to route onActivityResult and to close the page with finishActivity, so both must
     * keep the same value.
     */
    private static final int WEB_BROWSER_REQUEST_CODE = 38290;
    private static final int WEB_BROWSER_RESULT_OK = Activity.RESULT_OK;

    /**
     * Static state for the single page currently shown. Opening a second page before the first one
     * closes overwrites these callbacks and the scheme list.
     */
    static GamebaseCallback closeEventCallback;
    static GamebaseDataCallback<String> schemeEventCallback;
    static List<String> schemeList;

    //===================================================//
    //	public Method
    //===================================================//

    /**
     * Open the default web browser with the specified URL.
     * 
     * @param activity
     *            The activity for the web browser.
     * @param url
     *            The URL for the web browser.
     */
    public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        // Guards against callers that ignore @NonNull; such calls are dropped without any log.
        if (activity == null || url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));
                // Any failure, such as no activity being able to handle the URL, is caught below
                // and only logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
        }

    }

    /**
     * Display the web browser fitting the specified URL.
     * 
     * @param activity
     *            The activity for the web browser.
     * @param url
     *            The URL for the web browser.
     * @param closeCallback
     *            The close callback for the web browser.
     * @param schemes
     *            scheme List for the web browser.
     * @param schemeEventCallback
     *            The scheme callback for the web browser.
     */
    public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration,
                                   GamebaseCallback closeCallback, List<String> schemes, GamebaseDataCallback<String> schemeEventCallback) {
        // Callbacks are stored before the activity starts, because the page can raise scheme
        // events as soon as it loads.
        GamebaseWebView.closeEventCallback = closeCallback;

        setSchemeEvent(schemes, schemeEventCallback);

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        webProtocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        webProtocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        WebViewIntent webViewIntent = new WebViewIntent(activity, GamebaseWebViewActivity.class);
        webViewIntent.setWebProtocol(webProtocolHandler);
        webViewIntent.setUrl(url);

        // With a null configuration, the activity falls back to its own defaults, and the
        // debug-mode flag is not passed either.
        if (configuration != null) {
            webViewIntent.setTitleText(configuration.getTitleText());
            webViewIntent.setScreenOrientation(configuration.getScreenOrientation());
            webViewIntent.setNavigationBarColor(configuration.getNavigationBarColor());
            webViewIntent.setNavigationBarHeight(configuration.getNavigationBarHeight());
            webViewIntent.setBackButtonVisible(configuration.isBackButtonVisible());
            webViewIntent.setBackButtonImageResource(configuration.getBackButtonImageResource());
            webViewIntent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            webViewIntent.setIsDebugMode(Gamebase.isDebugMode());
        }

        activity.startActivityForResult(webViewIntent, WEB_BROWSER_REQUEST_CODE);
    }

    /**
     * Save scheme event callback for the web browser.
     * 
     * @param schemes
     *            scheme List for the web browser.
     * @param schemeEventCallback
     *            The scheme callback for the web browser.
     */
    private static void setSchemeEvent(List<String> schemes, GamebaseDataCallback<String> schemeEventCallback) {
        GamebaseWebView.schemeEventCallback = schemeEventCallback;

        if (schemes != null) {
            schemeList = new ArrayList<String>();
            for (String url : schemes) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (scheme != null) {
                        if (!schemeList.contains(scheme + SCHEME_POSTFIX)) {
                            schemeList.add((scheme + SCHEME_POSTFIX));
                        } else {
                            Logger.d(TAG, String.format("already have scheme : %s", url));
                        }
                    } else {
                        Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
                    }
                } catch (NullPointerException e) {
                    Logger.d(TAG, String.format("NullPointerException : %s", e.getMessage()));
                } catch (Exception e) {
                    Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
                }
            }

            for (String scheme : schemeList) {
                Logger.d(TAG, String.format("scheme add : %s", scheme));
            }

        }

    }

    /**
     * Receive the values returned from the web browser activity.
     * 
     * @param requestCode
     *            The constant value of the web browser request.
     * @param resultCode
     *            The result value of the web browser actions.
     * @param data
     *            intent data from web browser activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WEB_BROWSER_REQUEST_CODE) {
            onClosePostProcess(resultCode);
        }
    }

    /**
     * call close callback for web browser.
     * 
     * @param resultCode
     *            The result value of web browser.
     */
    private static void onClosePostProcess(int resultCode) {
        // Clears all per-page state so that a later page starts fresh. The close callback is
        // cleared after it runs, so it fires at most once.
        Logger.d(TAG, "onClosePostProcess() " + resultCode);
        schemeList = null;
        schemeEventCallback = null;

        if (closeEventCallback != null) {

            // Any result other than RESULT_OK, including a user cancel, is reported as error 31.
            if(resultCode != WEB_BROWSER_RESULT_OK) {
                closeEventCallback.onCallback(GamebaseError.newError(TAG, GamebaseError.ANDROID_ACTIVITY_DESTROYED));

            } else {
                closeEventCallback.onCallback(null);

            }
        }

        closeEventCallback = null;
    }

    /**
     * Finish the web browser.
     * 
     * @param activity
     *            The activity for the web browser.
     */
    public static void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");

        if (activity != null) {
            activity.finishActivity(WEB_BROWSER_REQUEST_CODE);
        }
    }



    //===================================================//
    //	internal Method
    //===================================================//

    /**
     * if input url starts with one of the scheme event's schemeList entries, scheme callback will be called.
     * 
     * @param view
     *            webview view of web browser.
     * @param url
     *            url of web browser.
     */
    public static void shouldHandleCustomSchemeForEvent(WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme : " + url);

        if (schemeEventCallback != null && schemeList != null) {
            for (String scheme : schemeList) {
                if (url.startsWith(scheme)) {
                    schemeEventCallback.onCallback(url, null);
                    break;
                }
            }
        }

    }
}

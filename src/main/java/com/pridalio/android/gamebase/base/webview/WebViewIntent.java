/*
 * Collects the settings for a WebViewActivity as intent extras, under string keys that the
 * activity reads back through the same package-private constants. Each setter stores one extra, so
 * calls can come in any order and a later call for the same key replaces the earlier one. A
 * setting never set falls back to the default the activity passes when reading it.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * The intent that starts a WebViewActivity (or a subclass) with the page and how to show it.
 */
public class WebViewIntent extends Intent {
    /**
     * These key strings must match the ones WebViewActivity reads; a mismatch silently yields the
     * activity's default value.
     */
    static final String EXTRA_WEB_PROTOCOL = "webProtocol";
    static final String EXTRA_URL = "url";
    static final String EXTRA_HTML = "html";
    static final String EXTRA_PAGE_TYPE_CODE = "pageTypeCode";
    static final String EXTRA_TITLE_TEXT = "titleText";
    static final String EXTRA_SCREEN_ORIENTATION = "screenOrientation";
    static final String EXTRA_NAVIGATION_BAR_COLOR = "navigationBarColor";
    static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
    static final String EXTRA_BACK_BUTTON_VISIBLE = "backButtonVisible";
    static final String EXTRA_BACK_BUTTON_IMAGE_RESOURCE = "backButtonImageResource";
    static final String EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE = "closeButtonImageResource";
    static final String EXTRA_DEBUG_MODE = "debugMode";

    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public void setWebProtocol(WebProtocolHandler handler) {
        // The handler travels as a Parcelable, so the activity gets a copy rebuilt by its CREATOR,
        // not this instance; changes made to handler after starting are not seen there.
        putExtra(EXTRA_WEB_PROTOCOL, handler);
    }

    public void setUrl(String url) {
        putExtra(EXTRA_URL, url);
    }

    public void setHTML(String html) {
        putExtra(EXTRA_HTML, html);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setTitleText(String titleText) {
        putExtra(EXTRA_TITLE_TEXT, titleText);
    }

    /**
     * 0 keeps the orientation the activity would have anyway.
     */
    public void setScreenOrientation(int screenOrientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, screenOrientation);
    }

    /**
     * -1 keeps the layout's color.
     */
    public void setNavigationBarColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
    }

    /**
     * In dp; -1 keeps the layout's height.
     */
    public void setNavigationBarHeight(int height) {
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
    }

    public void setBackButtonVisible(boolean visible) {
        // Left unset, the activity treats the back button as visible.
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
    }

    /**
     * 0 keeps the built-in image.
     */
    public void setBackButtonImageResource(int resourceId) {
        putExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * 0 keeps the built-in image.
     */
    public void setCloseButtonImageResource(int resourceId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * When true, the activity turns on WebView content debugging for the whole process.
     */
    public void setIsDebugMode(boolean isDebugMode) {
        putExtra(EXTRA_DEBUG_MODE, isDebugMode);
    }
}

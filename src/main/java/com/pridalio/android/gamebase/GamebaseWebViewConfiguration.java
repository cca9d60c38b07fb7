package com.pridalio.android.gamebase;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Utility;

/**
 * A class containing configurations of the WebView.
 */
public class GamebaseWebViewConfiguration {
    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;

    private GamebaseWebViewConfiguration(Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    /**
     * Get the WebView style.
     *
     * @return The WebView style.
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Get the orientation of the screen.
     *
     * @return The orientation of the screen.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Get the background color of the WebView.
     *
     * @return The background color of the WebView.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Get the background color of the navigation bar.
     *
     * @return The background color of the navigation bar.
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Check whether the back button is displayed on the navigation bar.
     *
     * @return True if the back button is displayed on the navigation bar, False otherwise.
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * Get the height of the navigation bar.
     *
     * @return The height of the navigation bar.
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * Get the title text displayed on the navigation bar.
     *
     * @return The title text displayed on the navigation bar.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Get the resource ID for the back button.
     *
     * @return The resource ID for the back button.
     */
    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Get the resource ID for the close button.
     *
     * @return The resource ID for the close button.
     */
    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }



    /**
     * A builder class containing builder functions for the <code>GamebaseWebViewConfiguration</code> class.
     */
    public static class Builder {
        /**
         * Defaults used when a setter is not called: 0 for style, orientation and image resources,
         * -1 for colors and navigation bar height, true for back-button visibility, and null for
         * the title.
         */
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        private int mBackgroundColor = -1;
        private int mNavigationBarColor = -1;
        private boolean mBackButtonVisible = true;
        private int mNavigationBarHeight = -1;
        private String mTitleText = null;
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;



        /**
         * Create a <code>GamebaseWebViewConfiguration</code> object using configurations and values set for this builder instance.
         *
         * @return The webview configuration.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Set the WebView style.
         *
         * @param style The WebView style.
         */
        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        /**
         * Set the orientation of the screen.
         *
         * @param screenOrientation The orientation of the screen.
         */
        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * Set the background color of the WebView.
         *
         * @param backgroundColor The background color of the WebView.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set the background color of the navigation bar.
         *
         * @param navigationBarColor The background color of the navigation bar.
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Set whether to display the back button on the navigation bar.
         *
         * @param backButtonVisible True if you want to display the back button on the navigation bar, False otherwise.
         */
        public Builder setBackButtonVisible(boolean backButtonVisible) {
            mBackButtonVisible = backButtonVisible;
            return this;
        }

        /**
         * Set the height of the navigation bar.
         *
         * @param navigationBarHeight The height of the navigation bar.
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            mNavigationBarHeight = navigationBarHeight;
            return this;
        }

        /**
         * Set the title text displayed on the navigation bar.
         *
         * @param titleText The title text displayed on the navigation bar.
         */
        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }

        /**
         * Set the resource ID of the back button.
         *
         * @param backButtonImageReource The resource ID of the back button.
         */
        public Builder setBackButtonImageResource(@DrawableRes int backButtonImageReource) {
            mBackButtonImageResource = backButtonImageReource;
            return this;
        }

        /**
         * Set the name of the image resource for the back button.
         *
         * @param context The <code>Context</code> to retrieve resources.
         * @param backButtonImageReourceName The name of the image resource for the back button.
         */
        public Builder setBackButtonImageResource(@NonNull Context context, @NonNull String backButtonImageReourceName) {
            mBackButtonImageResource = Utility.getResourceId(context, backButtonImageReourceName, "drawable");
            return this;
        }

        /**
         * Set the resource ID of the close button.
         *
         * @param closeButtonImageReource The resource ID of the close button.
         */
        public Builder setCloseButtonImageResource(@DrawableRes int closeButtonImageReource) {
            mCloseButtonImageResource = closeButtonImageReource;
            return this;
        }

        /**
         * Set the name of the image resource for the close button.
         * 
         * @param context The <code>Context</code> to retrieve resources.
         * @param closeButtonImageReourceName The name of the image resource for the close button.
         */
        public Builder setCloseButtonImageResource(@NonNull Context context, @NonNull String closeButtonImageReourceName) {
            mCloseButtonImageResource = Utility.getResourceId(context, closeButtonImageReourceName, "drawable");
            return this;
        }

    }
}

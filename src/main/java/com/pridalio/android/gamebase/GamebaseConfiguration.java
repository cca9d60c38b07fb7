package com.pridalio.android.gamebase;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * {@link GamebaseConfiguration GamebaseConfiguration} class to set the basic settings needed to initialize the Gamebase SDK
 */
public class GamebaseConfiguration {
    private static final String TAG = GamebaseConfiguration.class.getSimpleName();

    /**
     * The API version comes from BuildConfig, which currently gives "v1.1" as the Builder default.
     */
    private static final String SERVER_API_VERSION = BuildConfig.SERVER_API_VERSION;
    private static final String DEFAULT_SERVICE_ZONE = "real";

    private final String mAppId;
    private final String mAppVersion;
    private String mZoneType;
    private String mServerApiVersion;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mStoreCode;
    private String mFCMSenderId;
    private String mTencentAccessId;
    private String mTencentAccessKey;
    private String mDisplayLanguage;

    /**
     * Copies every Builder field once; the popup configuration object is shared with the Builder,
     * not copied.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mZoneType = builder.mZoneType;
        mServerApiVersion = builder.mServerApiVersion;
        mUIPopupConfiguration = builder.mUIPopupConfiguration;
        mStoreCode = builder.mStoreCode;
        mFCMSenderId = builder.mFCMSenderId;
        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;
        mDisplayLanguage = builder.mDisplayLanguage;
    }

    /**
     * The string representation of API version.
     *
     * @return 'semantic versioning - major.minor'
     */
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * Returns associated string zone type
     *
     * @return zone type
     */
    public String getZoneType() {
        return mZoneType;
    }

    /**
     * The string representation of App ID.
     *
     * @return assigned to the publisher
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Return application version string
     *
     * @return semantic version
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Return an instance of UI popup configuration
     *
     * @return {@link UIPopupConfiguration UIPopupConfiguration}
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * Return string value of associated StoreCode
     *
     * @return store code
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * Returns associated string Cloud Messaging Sender ID
     *
     * @return null or 'Sender ID'
     */
    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    /**
     * Returns associated string Tencent Gamebase APP ID
     *
     * @return null or 'Tencent AppId'
     */
    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    /**
     * Returns associated string Tencent Gamebase APP KEY
     *
     * @return null or 'Tencent AppKey'
     */
    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * Return the display language code.<br><br>
     *
     * If no value has been set by {@link Builder#setDisplayLanguageCode(String)} method,
     * the language from {@link LocaleUtil#getLanguage()} is returned.
     *
     * @return display language code
     */
    public String getDisplayLanguageCode() {
        // Both null and "" count as unset, so an empty code falls back to the device locale rather
        // than being used as a language.
        if (TextUtils.isEmpty(mDisplayLanguage)) {
            return LocaleUtil.getLanguage();
        } else {
            return mDisplayLanguage;
        }
    }

    /**
     * Return a string representation of itself.
     */
    @Override
    public String toString() {
        // Inherits Object's form (class name and hash), so no configuration values such as the
        // Tencent key appear in logs.
        return super.toString();
    }

    /**
     * The Builder class to instantiate {@link GamebaseConfiguration GamebaseConfiguration} instances.
     */
    public static class Builder {
        /**
         * Zone defaults to "real"; setZoneType replaces it only with a value ZoneType accepts.
         */
        private String mZoneType = DEFAULT_SERVICE_ZONE;
        private String mServerApiVersion = SERVER_API_VERSION;
        /**
         * Each Builder owns its own popup configuration, and the enable* setters modify it in
         * place; the built configuration keeps the same instance.
         */
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        /**
         * Store code defaults to "GG" so a configuration built without setStoreCode still names a
         * store.
         */
        private String mStoreCode = "GG";
        private String mFCMSenderId;
        private String mTencentAccessId;
        private String mTencentAccessKey;
        private String mAppId;
        private String mAppVersion;
        private String mDisplayLanguage;

        /**
         * Deprecated method, constructs a new instance.
         * {@link #Builder(String, String)} is recommended to use for instantiate at this moment.
         *
         * @deprecated This is deprecated method to create a new instance of {@link GamebaseConfiguration GamebaseConfiguration}.
         *             Instead of that one, call {@link #Builder(String, String)}
         * @see #Builder(String, String)
         */
        @Deprecated
        public Builder() { }

        /**
         * Constructs a new instance of Builder with ID and application version.
         *
         * @param appId 'App ID' value assigned to your game
         * @param appVersion 'semantic versioning' of your game
         */
        public Builder(String appId, String appVersion) {
            // Null or empty AppId or AppVersion is rejected here, before any field is assigned.
            Validate.notNullOrEmpty(appId, "AppId");
            Validate.notNullOrEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Return a new instance of {@link GamebaseConfiguration GamebaseConfiguration}
         *
         * @return a new instance of {@link GamebaseConfiguration GamebaseConfiguration}
         */
        public GamebaseConfiguration build() {
            // build() performs no validation of its own; a Builder from the deprecated constructor
            // can produce null AppId and AppVersion.
            return new GamebaseConfiguration(this);
        }

        /**
         * Set the game 'App ID'
         *
         * @param value game 'App ID'
         * @return this
         * @deprecated Use Builder(String, String) constructor.
         */
        @Deprecated
        public Builder setAppId(String value) {
            // No null or empty check here, unlike the two-argument constructor.
            this.mAppId = value;
            return this;
        }

        /**
         * Set the game version.
         *
         * @param value 'semantic versioning' string representation.
         * @return this
         * @deprecated Use Builder(String, String) constructor.
         */
        @Deprecated
        public Builder setAppVersion(String value) {
            this.mAppVersion = value;
            return this;
        }

        /**
         * Set the 'Zone'. Default value is 'real'.
         *
         * @param value See the {@link ZoneType ZoneType}
         * @return this
         */
        public Builder setZoneType(String value) {
            // An invalid zone is logged and ignored, keeping the previous value, so chaining
            // continues without an exception.
            if (ZoneType.isValid(value)) {
                this.mZoneType = value;
            } else {
                Logger.e(TAG, value + " : is not 'Server Zone Type'. See " + ZoneType.class.getCanonicalName());
            }

            return this;
        }

        /**
         * Enabling the Gamebase SDK popups
         *
         * @param value true or false for activate functions.
         * @return this
         */
        public Builder enablePopup(boolean value) {
            // Writes into the shared UIPopupConfiguration, so calling it after build() also
            // changes configurations already built from this Builder.
            mUIPopupConfiguration.enablePopup = value;
            return this;
        }

        /**
         * Enabling launching status popups.
         *
         * @param value true or false for activate popups.
         * @return this
         */
        public Builder enableLaunchingStatusPopup(boolean value) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = value;
            return this;
        }

        /**
         * Enabling account ban information popup at login processing.
         *
         * @param value true or false for activate popups
         * @return this
         */
        public Builder enableBanPopup(boolean value) {
            mUIPopupConfiguration.enableBanPopup = value;
            return this;
        }

        /**
         * Set the 'In App Purchase' Market Code<br><br>
         *
         * Invalid {@link PurchaseProvider.StoreCode StoreCode} is ignored.
         *
         * @param value See the {@link PurchaseProvider.StoreCode StoreCode}
         * @return this
         */
        public Builder setStoreCode(String value) {
            // Invalid store codes are logged and dropped; the earlier value, "GG" by default,
            // stays in place.
            if (PurchaseProvider.StoreCode.isValid(value)) {
                this.mStoreCode = value;
            } else {
                Logger.e(TAG, value + " : is not 'IAP Store Code'. See " + PurchaseProvider.StoreCode.class.getCanonicalName());
            }

            return this;
        }

        /**
         * Set Firebase Cloud Messaging Sender ID
         * <p>If you do not use Firebase Cloud Messaging, do not call this method.
         * Otherwise, you need to enter a valid value.
         *
         * @param value Firebase Cloud Messaging Sender ID
         * @return this
         */
        public Builder setFCMSenderId(String value) {
            // Stored without checks; null means Firebase Cloud Messaging is not configured.
            this.mFCMSenderId = value;
            return this;
        }

        /**
         * Set Tencent Gamebase Key
         * <p>If you do not use GamePush, do not call this method.
         * Otherwise, you need to enter a valid value.
         *
         * @param value Tencent Gamebase Key
         * @return this
         */
        public Builder setTencentAccessKey(String value) {
            // Stored as given with no validation; leave unset when GamePush is not used.
            this.mTencentAccessKey = value;
            return this;
        }

        /**
         * Set Tencent Gamebase ID
         * <p>If you do not use GamePush, do not call this method.
         * Otherwise, you need to enter a valid value.
         *
         * @param value Tencent Gamebase ID
         * @return this
         */
        public Builder setTencentAccessId(String value) {
            this.mTencentAccessId = value;
            return this;
        }

        /**
         * Set the display language code.
         *
         * @param value display language code
         * @return this
         */
        public Builder setDisplayLanguageCode(String value) {
            // Not validated; null or empty later makes getDisplayLanguageCode use the device
            // locale.
            this.mDisplayLanguage = value;
            return this;
        }
    }
}

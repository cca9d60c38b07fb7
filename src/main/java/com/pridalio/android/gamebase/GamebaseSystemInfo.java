/*
 * Holds process-wide app and device facts for the SDK. These are identifiers set during setup (app
 * ID, version, zone, API version, store code, configuration) and values read on demand from the
 * device, preferences and display-language settings. initialize must supply the application
 * context before the device-backed getters run, because they pass that context to DeviceUtil,
 * NetworkManager and PushUtil. getAppId, getAppVersion and getZoneType pass their field through
 * Validate.notNullOrEmpty, so the matching setters have to run first. The device key, guest UUID
 * and country code are computed once and cached. The first two are also stored in preferences so
 * they stay the same across restarts.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

public class GamebaseSystemInfo {
    private static final String TAG = GamebaseSystemInfo.class.getSimpleName();

    /**
     * WebSocket endpoints selected by zone in getServerUrl.
     */
    private static final String GAMEBASE_SERVER_REAL_URL = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_BETA_URL = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_ALPHA_URL = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";

    private static final String GAMEBASE_OS_CODE = "AOS";

    private static class Singleton {

        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseConfiguration configuration;
    private Context mApplicationContext;
    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private String mDeviceKey;
    private String mGuestUUID;
    private String mServerApiVersion;
    private String mZoneType;
    /**
     * Off until setDebugMode(true) is called.
     */
    private boolean mIsDebugEnabled = false;
    private String mStoreCode;

    /**
     * Cache filled by getCountryCode on its first call with an upper-cased code or "ZZ".
     */
    private String mCountryCode;
    
    private GamebaseSystemInfo() {
    }

    public void initialize(Context context) {
        mApplicationContext = context;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getAppId() {
        Validate.notNullOrEmpty(mAppId, "mAppId");
        return mAppId;
    }

    void setAppId(String appID) {
        mAppId = appID;
    }

    public String getAppVersion() {
        Validate.notNullOrEmpty(mAppVersion, "mAppVersion");
        return mAppVersion;
    }

    void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * When no name is stored, the name is read through PushUtil from the application context on
     * every call.
     */
    public String getAppName() {
        if (!TextUtils.isEmpty(mAppName)) {
            return mAppName;
        }
        return PushUtil.getAppName(mApplicationContext);
    }

    public boolean isDebugMode() {
        return mIsDebugEnabled;
    }

    /**
     * Turning debug off also lowers logging to WARN, so verbose, debug and info logs are hidden
     * from then on.
     */
    void setDebugMode(boolean _on) {
        if (_on) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }

        mIsDebugEnabled = _on;
    }

    /**
     * Only "alpha" and "beta" select their own servers; "real" and any other zone value use the
     * real server, and the match is case-sensitive. The setting gamebase.server.url (a system
     * property) replaces the chosen URL.
     */
    public String getServerUrl() {
        String zoneType = getZoneType();
        String targetURL;
        switch (zoneType) {
            case "alpha":
                targetURL = GAMEBASE_SERVER_ALPHA_URL;
                break;
            case "beta":
                targetURL = GAMEBASE_SERVER_BETA_URL;
                break;
            case "real":
                targetURL = GAMEBASE_SERVER_REAL_URL;
                break;
            default:
                targetURL = GAMEBASE_SERVER_REAL_URL;
        }

        return System.getProperty("gamebase.server.url", targetURL);
    }

    public String getZoneType() {
        Validate.notNullOrEmpty(mZoneType, "mZoneType");
        return mZoneType;
    }

    void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    void setServerApiVersion(String apiVersion) {
        mServerApiVersion = apiVersion;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        this.mStoreCode = storeCode;
    }

    /**
     * Lookup order: memory cache, then the preference "device_key", then a key derived from the
     * Android ID, then a random UUID. A newly generated key is written back so later launches
     * return the same one, while a key loaded from preferences is not rewritten.
     */
    public String getDeviceKey() {
        if (mDeviceKey == null) {
            mDeviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + mDeviceKey);

            if (mDeviceKey == null) {
                mDeviceKey = DeviceUtil.generateDeviceKeyUsingAndroidId(mApplicationContext);
                Logger.i(TAG, "generate by android id device key: " + mDeviceKey);

                if (mDeviceKey == null) {
                    mDeviceKey = Utility.generateUUID();
                    Logger.i(TAG, "generate by UUID device key: " + mDeviceKey);
                }
                PreferencesUtil.putString("device_key", mDeviceKey);
            }
        }

        Logger.i(TAG, "device key: " + mDeviceKey);

        return mDeviceKey;
    }

    /**
     * Same pattern as getDeviceKey under the preference "guest_uuid", but with a random UUID as
     * the only generator.
     */
    public String getGuestUUID() {
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + mGuestUUID);

            if (mGuestUUID == null) {
                mGuestUUID = Utility.generateUUID();
                Logger.i(TAG, "generate guest UUID: " + mGuestUUID);
                PreferencesUtil.putString("guest_uuid", mGuestUUID);
            }
        }

        Logger.i(TAG, "guest UUID: " + mGuestUUID);

        return mGuestUUID;
    }

    public String getOsVersion() {
        return DeviceUtil.getBuildVersion();
    }

    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public String getCarrierCode() {
        return DeviceUtil.getSimOperator(mApplicationContext);
    }

    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    /**
     * The SIM country is preferred and the locale is the fallback. Example: SIM "kr" gives "KR",
     * and no SIM country with an empty locale gives "ZZ". Because "ZZ" is not empty it is cached
     * too, so no later call looks again.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(mCountryCode)) {
            String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
            Logger.v(TAG, "Country code from SIM: " + countryCode);
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + countryCode);
            }
            mCountryCode = TextUtils.isEmpty(countryCode) ? "ZZ" : countryCode.toUpperCase();
        }
        
        Logger.v(TAG, "Country code: " + mCountryCode);
        return mCountryCode;
    }
    
    /**
     * Not cached: the SIM is read on every call, with the same upper-casing and "ZZ" fallback.
     */
    public String getCountryCodeOfUSIM() {
        String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
        countryCode = TextUtils.isEmpty(countryCode) ? "ZZ" : countryCode.toUpperCase();
        return countryCode;
    }
    
    /**
     * Uses only the device locale, read on every call, with the same "ZZ" fallback.
     */
    public String getCountryCodeOfDevice() {
        String countryCode = LocaleUtil.getCountry();
        countryCode = TextUtils.isEmpty(countryCode) ? "ZZ" : countryCode.toUpperCase();
        return countryCode;
    }
    
    public String getNetworkName() {
        return NetworkManager.getTypeName(mApplicationContext);
    }

    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    /**
     * Returns whatever setConfiguration last stored, or null before that.
     */
    public GamebaseConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(GamebaseConfiguration configuration) {
		this.configuration = configuration;
	}

    /**
     * The four language getters delegate to the DisplayLanguage singleton and keep no copy here.
     */
    public String getConfigurationLanguageCode() {
        return DisplayLanguage.getInstance().getConfigurationLanguageCode();
    }

    public String getConsoleLanguageCode() {
        return DisplayLanguage.getInstance().getConsoleLanguageCode();
    }

    public String getDisplayLanguageCode() {
        return DisplayLanguage.getInstance().getDisplayLanguageCode();
    }

    public String getDeviceLanguageCode() {
        return DisplayLanguage.getInstance().getDeviceLanguageCode();
    }

    public String getOsCode() {
        return GAMEBASE_OS_CODE;
    }

    public String getSDKVersion() {
        return GamebaseVersion.SDK_VERSION;
    }
}

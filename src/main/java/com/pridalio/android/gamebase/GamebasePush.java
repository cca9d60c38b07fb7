/*
 * Picks one push adapter at startup and forwards push registration and push queries to it, handing
 * over a settings map it builds itself. initialize tries an FCM adapter and then a Tencent adapter
 * through PushProvider; the first one created is kept and only it gets init(). The shared map
 * mPushSettings is filled with endpoints, app key, country and channel during initialize. Each
 * later call then adds the activity, user ID, agreement flags and language through
 * getPushSettings. registerPush and queryPush both check SDK initialization, adapter presence and
 * login first, and report any failure through the caller's callback.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePush {
    private static final String TAG = GamebasePush.class.getSimpleName();
    private static final String DOMAIN = GamebasePush.class.getCanonicalName();
    
    private static final String KEY_PUSH_TYPE = "pushType";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_ACCESS_ID = "accessId";
    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private static final String KEY_LANGUAGE = "language";
    
    private static final String URI_SCHEME = "https://";
    private static final String TCPUSH_URI_HOST = "push.cloud.pridalio.com";
    private static final String TCPUSH_SERVER_API_NAME = "api";
    private static final String TCPUSH_ANALYTICS_API_NAME = "collector";
    private static final String TCPUSH_DEFAULT_CHANNEL = "default";
    private static final String TCPUSH_TYPE_TENCENT = "TENCENT";
    private static final String TCPUSH_TYPE_GCM = "GCM";
    
    /**
     * Adapter chosen by initialize, reset to null at its start; checkInitializationError reports
     * NOT_SUPPORTED while it is null.
     */
    private Pushable mPushable = null;
    /**
     * Created lazily by initializePushSettings and reused afterwards; getPushSettings writes
     * per-call values into this same map, so values from an earlier call stay until the next call
     * overwrites them.
     */
    private Map<String, Object> mPushSettings = null;
    
    private static class Singleton {
        private static final GamebasePush INSTANCE = new GamebasePush();
    }

    public static GamebasePush getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebasePush() {
    }

    /**
     * Derives both push endpoints from the zone type, which getZoneType validates before
     * returning. The system property push.server.url overrides only the server URL; the analytics
     * URL always follows the zone.
     */
    private Map<String, Object> initializePushSettings() {
        Logger.v(TAG, "initializePushSettings()");

        if (mPushSettings == null) {
            mPushSettings = new HashMap<String, Object>();
        }

        GamebaseSystemInfo gamebaseSystemInfo = GamebaseSystemInfo.getInstance();
        String serverUri = null;
        String analyticsUri = null;
        String zoneType = gamebaseSystemInfo.getZoneType();
        
        if (zoneType.equalsIgnoreCase("real")) {
            serverUri = URI_SCHEME + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
            analyticsUri = URI_SCHEME + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        } else {
            serverUri = URI_SCHEME + zoneType.toLowerCase() + "-" +
                    TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
            analyticsUri = URI_SCHEME + zoneType.toLowerCase() + "-" +
                    TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        }
        
        mPushSettings.put(KEY_SERVER_URL, System.getProperty("push.server.url", serverUri));
        mPushSettings.put("analytics_url", analyticsUri);
        mPushSettings.put("appKey", GamebaseLaunching.getInstance().getAppKey("push"));
        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);
        
        return mPushSettings;
    }
    
    /**
     * Adapters are tried in a fixed order, FCM then Tencent. A RuntimeException or
     * ReflectionException from either attempt is logged at verbose level and taken to mean that
     * adapter is not present in the build.
     */
    void initialize(@NonNull GamebaseConfiguration configuration) {
        Logger.v(TAG, "initialize()");

        mPushable = null;
        boolean isInitialized = false;
        
        try {
            // FCM
            mPushable = PushProvider.newPushable("FCM");
            // The flag is set right after the adapter is created. If filling the settings below
            // throws, FCM still stays the chosen adapter and the Tencent branch will not replace
            // it.
            isInitialized = true;
            
            Map<String, Object> pushSettings = initializePushSettings();
            pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
            pushSettings.put(KEY_SENDER_ID, configuration.getFCMSenderId());
        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }
        
        try {
            // Tencent
            Pushable pushable = PushProvider.newPushable("TENCENT");

            if (isInitialized == true) {
                Logger.e(TAG, "Duplicated push adapter. Use only one push adapter!");
            } else {
                isInitialized = true;
                mPushable = pushable;

                Map<String, Object> pushSettings = initializePushSettings();
                pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                pushSettings.put(KEY_ACCESS_ID, configuration.getTencentAccessId());
                pushSettings.put(KEY_ACCESS_KEY, configuration.getTencentAccessKey());
            }
        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }
        
        // init runs only after the settings map holds the push type and credentials of the chosen
        // adapter.
        if (isInitialized == true) {
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }

    /**
     * Checks the preconditions in order (SDK initialized, adapter present, user logged in) and
     * returns the first failure as an error. It returns null when all three pass.
     */
    private GamebaseException checkInitializationError() {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
        }

        if (mPushable == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
        }
        
        if (!GamebaseAuth.getInstance().isLogin()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
        }

        return null;
    }

    /**
     * Puts the per-call values into the shared map and returns a read-only view of it. An empty
     * language code is replaced on the caller's own configuration object, so the caller sees the
     * default afterwards.
     */
    private Map<String, Object> getPushSettings(@NonNull Activity activity, @NonNull PushConfiguration configuration) {
        Logger.d(TAG, "getPushSettings(" + configuration.toString() + ")");

        mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        mPushSettings.put(KEY_AGREE_NOTIFICATION, configuration.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, configuration.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, configuration.adAgreementNight);

        if (TextUtils.isEmpty(configuration.displayLanguageCode)) {
            configuration.displayLanguageCode = PushUtil.getDefaultPushLanguageCode();
        }
        mPushSettings.put(KEY_LANGUAGE, configuration.displayLanguageCode);

        return Collections.unmodifiableMap(mPushSettings);
    }

    public void registerPush(
            @NonNull final Activity activity,
            @NonNull final PushConfiguration configuration,
            @NonNull final GamebaseCallback callback) {
        Logger.d(TAG, "registerPush(" + configuration + ")");

        GamebaseException gamebaseException = checkInitializationError();
        if (gamebaseException != null) {
            callback.onCallback(gamebaseException);
            return;
        }

        // The log line above only concatenates configuration, so a null value gets this far and is
        // reported as INVALID_PARAMETER rather than failing inside getPushSettings.
        if (configuration == null) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        Map<String, Object> pushSettings = getPushSettings(activity, configuration);
        // The adapter's outcome is passed straight through: success becomes a null error, and
        // failure hands on the adapter's exception.
        mPushable.registerPush(pushSettings, new Pushable.PushCallback() {

            @Override
            public void onSuccess() {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(null);
            }

            @Override
            public void onError(GamebaseException exception) {
                Logger.w(TAG, "registerPush().onError() : " + exception.getMessage());
                callback.onCallback(exception);
            }

        });
    }

    public void queryPush(@NonNull Activity activity,
                          @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
        Logger.d(TAG, "queryPush()");

        GamebaseException gamebaseException = checkInitializationError();
        if (gamebaseException != null) {
            callback.onCallback(null, gamebaseException);
            return;
        }

        // queryPush has no caller configuration, so one built with three false arguments fills the
        // per-call settings.
        Map<String, Object> pushSettings = getPushSettings(activity, new PushConfiguration(false, false, false));
        mPushable.queryPush(pushSettings, new Pushable.PushConfigurationCallback() {

            @Override
            public void onSuccess(PushConfiguration configuration) {
                Logger.d(TAG, "queryPush().onSuccess()");
                // The language code is cleared on the returned configuration before it reaches the
                // caller.
                configuration.displayLanguageCode = null;
                callback.onCallback(configuration, null);
            }

            @Override
            public void onError(GamebaseException exception) {
                Logger.w(TAG, "queryPush().onError() : " + exception.getMessage());
                callback.onCallback(null, exception);
            }

        });
    }
}

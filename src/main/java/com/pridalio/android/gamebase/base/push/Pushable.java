package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * A push module, made by PushProvider from its class name. The settings map carries the push
 * type, server URLs, app key, user, agreements and language that GamebasePush gathers.
 */
public interface Pushable {
    void init();

    /**
     * Keys are strings and values untyped, so a module casts each value it reads.
     */
    void registerPush(Map<String, Object> pushSettings, PushCallback callback);

    /**
     * Reads the current settings back through PushConfigurationCallback.
     */
    void queryPush(Map<String, Object> pushSettings, PushConfigurationCallback callback);

    interface PushCallback {
        void onSuccess();

        void onError(GamebaseException exception);
    }

    interface PushConfigurationCallback {
        void onSuccess(PushConfiguration configuration);

        void onError(GamebaseException exception);
    }
}

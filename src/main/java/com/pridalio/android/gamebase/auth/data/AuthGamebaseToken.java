package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase server's token for the logged-in member, kept in the preferences between runs.
 */
public class AuthGamebaseToken extends ValueObject {
    String accessToken;
    String accessTokenSecret;

    /**
     * Both fields stay null until something fills them.
     */
    public AuthGamebaseToken() {
    }
}

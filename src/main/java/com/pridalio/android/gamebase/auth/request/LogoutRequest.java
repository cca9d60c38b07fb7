/*
 * Builds the logout request. The access token is required here and is sent both as the header and
 * as a parameter, beside the required user id.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class LogoutRequest extends AuthRequest {
    public LogoutRequest(final String userId, final String accessToken) {
        super("logout", accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}

/*
 * Builds the withdraw request for a user. Only the user id is checked, and the access token
 * travels only as the header.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class WithdrawRequest extends AuthRequest {
    public WithdrawRequest(final String userId, final String accessToken) {
        super("withdraw", accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        putParameter("userId", userId);
    }
}

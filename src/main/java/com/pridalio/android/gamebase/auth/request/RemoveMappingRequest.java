/*
 * Builds the request that removes one provider mapping from a user. The provider code, user id and
 * access token are all required, and the token goes out both as the header and as a parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class RemoveMappingRequest extends AuthRequest {
    public RemoveMappingRequest(final String idPCode, final String userId, final String accessToken) {
        super("removeMapping", accessToken);

        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");
        putParameter("idPCode", idPCode);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}

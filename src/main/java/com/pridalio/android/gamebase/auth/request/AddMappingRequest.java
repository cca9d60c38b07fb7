/*
 * Builds the request that adds a provider mapping to an existing user. The required user id and
 * the overwrite flag go in as parameters. The payloads carry the provider info and the device
 * member details, both built by the shared helpers in the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

@SuppressWarnings("unchecked")
public final class AddMappingRequest extends AuthRequest {
    public AddMappingRequest(final String userId, final String accessToken, final boolean isOverwritten, final AuthProviderConfiguration configuration, final AuthProviderCredential credential) {
        super("addMapping", accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        putParameter("userId", userId);

        putParameter("forcing", isOverwritten);

        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}

/*
 * Builds the identity-provider login request. No access token is passed, so no token header goes
 * out; the payloads carry the provider info and the device member details.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

@SuppressWarnings("unchecked")
public final class IdpLoginRequest extends AuthRequest {
    public IdpLoginRequest(final AuthProviderConfiguration configuration, final AuthProviderCredential credential) {
        super("idPLogin", null);

        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));

        putPayload("member", newPayloadMember());
    }
}

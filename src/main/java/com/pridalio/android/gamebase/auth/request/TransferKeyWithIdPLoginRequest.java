/*
 * Builds the request that logs in with a transfer key together with an identity-provider login.
 * The key goes in as a parameter, and the payloads carry the provider info and the device member
 * details. The access-token header is added only when a token is given.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

@SuppressWarnings("unchecked")
public class TransferKeyWithIdPLoginRequest extends AuthRequest {
    public TransferKeyWithIdPLoginRequest(String transferKey, String accessToken,
                                          AuthProviderConfiguration configuration,
                                          AuthProviderCredential credential) {
        super("transferKeyWithIdPLogin", accessToken);
        putParameter("transferKey", transferKey);
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}

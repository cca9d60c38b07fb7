/*
 * Builds the token login request. The same access token is sent as the header and inside the
 * tokenInfo payload, which requires it, along with the device member details.
 */
package com.pridalio.android.gamebase.auth.request;

@SuppressWarnings("unchecked")
public final class TokenLoginRequest extends AuthRequest {
    public TokenLoginRequest(final String idPCode, final String accessToken) {
        super("tokenLogin", accessToken);

        putPayload("tokenInfo", newPayloadTokenInfo(idPCode, accessToken));

        putPayload("member", newPayloadMember());
    }
}

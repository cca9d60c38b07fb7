package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP mapped to the member: the IdP code and the member's user id at that IdP.
 */
public class AuthMappingInfo extends ValueObject {
    String idPCode;
    /**
     * The member's id at that IdP, not the Gamebase user id.
     */
    String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}

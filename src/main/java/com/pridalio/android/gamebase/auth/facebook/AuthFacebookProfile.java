package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook profile: the fields of the Graph "me" response, under their Graph names.
 */
public class AuthFacebookProfile extends AuthProviderProfile {
    public static final String ID = "id";

    public AuthFacebookProfile(JSONObject me) throws JSONException {
        // Nested objects become maps and arrays lists, per JsonUtil.toMap.
        super(JsonUtil.toMap(me));
    }

    @Override
    public String getUserId() {
        // The cast assumes the Graph id comes as a string.
        return (String) get(ID);
    }
}

/*
 * Stand-in for Facebook's Graph API (GraphRequest), a sign-in service that is not rebuilt: only the "me" request,
 * answered on the main thread from the access token: the account's id (the only field the stand-in account has).
 * A token that is not the device's current one gets an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The fields asked for: the account has only its id, which the answer always holds. */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answered from the device's stored token with no network call; the real request goes to the
     * Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                GraphResponse response;
                if (current == null || !current.getToken().equals(accessToken.getToken())) {
                    response = new GraphResponse(null, new FacebookRequestError("Invalid access token"));
                } else {
                    try {
                        response = new GraphResponse(new JSONObject().put("id", accessToken.getUserId()), null);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }
}

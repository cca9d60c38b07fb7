/*
 * Stand-in for a signed-in Google account (GoogleSignInAccount), a sign-in service that is not rebuilt: the stand-in
 * account (see SignInActivity) has only its id, with an ID token and a server auth code made from it, the same each
 * time it signs in; it has no names, email or photo.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return id + "-id-token";
    }

    public String getServerAuthCode() {
        return id + "-code";
    }

    /**
     * Always null here; a real account fills these when requested.
     */
    public String getDisplayName() {
        return null;
    }

    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}

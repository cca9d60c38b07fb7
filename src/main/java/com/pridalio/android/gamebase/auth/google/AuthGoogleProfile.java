/*
 * Holds a Google sign-in profile as string entries in the key-value store inherited from
 * AuthProviderProfile, one key per field. Each getter reads its key and casts the value to String,
 * so a non-String value stored under that key would throw ClassCastException. The setters are
 * package-private, so only code in this package fills the profile.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class AuthGoogleProfile extends AuthProviderProfile {
    /**
     * These public key names also let callers read entries through the inherited get directly.
     */
    public static final String ID = "id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String GIVEN_NAME = "given_name";
    public static final String FAMILY_NAME = "family_name";
    public static final String EMAIL = "email";
    public static final String PHOTO_URL = "photo_url";

    /**
     * Satisfies the base profile's user-id contract by reading the ID entry.
     */
    @Override
    public String getUserId() {
        return (String)get(ID);
    }

    void setUserId(String id) {
        put(ID, id);
    }

    public String getDisplayName() {
        return (String)get(DISPLAY_NAME);
    }

    void setDisplayName(String displayName) {
        put(DISPLAY_NAME, displayName);
    }

    public String getGivenName() {
        return (String)get(GIVEN_NAME);
    }

    void setGivenName(String givenName) {
        put(GIVEN_NAME, givenName);
    }

    public String getFamilyName() {
        return (String)get(FAMILY_NAME);
    }

    void setFamilyName(String familyName) {
        put(FAMILY_NAME, familyName);
    }

    public String getEmail() {
        return (String)get(EMAIL);
    }

    void setEmail(String email) {
        put(EMAIL, email);
    }

    public String getPhotoUrl() {
        return (String)get(PHOTO_URL);
    }

    void setPhotoUrl(String photoUrl) {
        put(PHOTO_URL, photoUrl);
    }
}

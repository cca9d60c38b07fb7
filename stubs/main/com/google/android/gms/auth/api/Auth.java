/*
 * Stand-in for Google sign-in's entry point (Auth), a sign-in service that is not rebuilt: the sign-in intent starts
 * the stand-in sign-in screen (signin.SignInActivity) for the server client id of the client's options, and the
 * screen's result becomes the sign-in result: its account, else status 12501 (cancelled by the person). Sign-out and
 * revoke always succeed.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
            return new Intent(client.getContext(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_CLIENT_ID, options.getServerClientId());
        }

        /**
         * Both calls here answer status 0 at once and never fail; the real ones go through Google
         * Play services.
         */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0, "Signed out"));
        }

        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return new PendingResult<>(new Status(0, "Access revoked"));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ID);
            return id == null ? new GoogleSignInResult(null, new Status(12501, "Sign-in cancelled"))
                    : new GoogleSignInResult(new GoogleSignInAccount(id), new Status(0, "Signed in"));
        }
    }
}

/*
 * Connects Google Sign-In, through a GoogleApiClient, to the AuthProvider interface. login, logout
 * and withdraw all go through invokeSignInApiByState. It records the requested operation in
 * mOperatingState and, if the client is not connected, only starts a connection. onConnected then
 * replays the recorded operation. Sign-in launches an intent under RC_SIGN_IN, and the host must
 * forward its result to onActivityResult, which builds the credential from the server auth code
 * and the profile from the account. Connection failures may start a resolution under
 * REQUEST_RESOLVE_ERROR, and a successful resolution reconnects. Login outcomes report once to the
 * saved callback and release the saved Activity.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthGoogle implements AuthProvider, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = AuthGoogle.class.getSimpleName();
    private static final String DOMAIN = AuthGoogle.class.getCanonicalName();

    /**
     * Results with RC_SIGN_IN and REQUEST_RESOLVE_ERROR are handled in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1000;
    /**
     * Request code for the connection-resolution flow and the error dialog. A successful result
     * triggers a reconnect.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds the server auth code, which getAccessToken returns.
     */
    private AuthProviderCredential mCredential;

    private AuthGoogleProfile mProfile;

    private String mProviderName;

    private LoginCallback mLoginCallback;

    /**
     * The operation waiting to run once the client is connected. It is reset to NONE when that
     * operation completes or fails.
     */
    private OperatingState mOperatingState;

    private enum OperatingState {
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW
    }

    /**
     * Used to launch the sign-in and resolution UI. It is set only by login and cleared by each
     * login outcome.
     */
    private Activity mActivity;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Logger.d(TAG, "initialize()");

        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(authProviderInfo, "authProviderInfo");

        // The Play Services version is read only for logging.
        Resources r = applicationContext.getResources();
        int googlePlayServicesVersion = r.getInteger(R.integer.google_play_services_version);

        Logger.d(TAG, "Auth Google Adapter Version: 1.9.0");
        Logger.d(TAG, "Google Play Service Version: " + googlePlayServicesVersion);

        mProviderName = authProviderInfo.getProviderName();

        String clientId = null;
        // A parsing failure is logged and swallowed, leaving clientId null.
        try {
            JSONObject consoleAuthExtra = (JSONObject) authProviderInfo.getExtra("gamebase_console_auth");
            if (consoleAuthExtra.has("clientId")) {
                clientId = consoleAuthExtra.getString("clientId");
            }
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException: " + e);
        } catch (Exception e) {
            Logger.w(TAG, "Exception: " + e);
        }

        Validate.notNullOrEmpty(clientId, "clientId");

        Logger.i(TAG, "clientId: " + clientId);

        // The same clientId requests both an ID token and a server auth code. handleSignInResult
        // treats a missing server auth code as an error.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)
                .build();

        // The client is built without connecting. The connection is made lazily by
        // invokeSignInApiByState.
        mGoogleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mOperatingState = OperatingState.NONE;
    }

    @Override
    public void login(Activity activity, Map<String, Object> additionalInfo, @Nullable LoginCallback loginCallback) {
        Logger.d(TAG, "login()");

        // Stored before the state change, because signIn may run right away and needs the
        // Activity.
        mActivity = activity;

        mLoginCallback = loginCallback;

        invokeSignInApiByState(OperatingState.LOGIN);
    }

    @Override
    public void logout() {
        Logger.d(TAG, "logout()");

        invokeSignInApiByState(OperatingState.LOGOUT);

        // Cleared right away, even when the sign-out itself waits for a connection.
        mCredential = null;
        mProfile = null;
    }

    @Override
    public void withdraw() {
        Logger.d(TAG, "withdraw()");

        invokeSignInApiByState(OperatingState.WITHDRAW);

        mCredential = null;
        mProfile = null;
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public String getAccessToken() {
        if (mCredential == null) {
            return null;
        } else {
            return mCredential.getAuthorizationCode();
        }
    }

    @Override
    public String getUserId() {
        if (mProfile == null) {
            return null;
        } else {
            return mProfile.getUserId();
        }
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    /**
     * The state is stored before the connection check so onConnected can replay it. For example,
     * login while disconnected sets LOGIN and connects, then onConnected calls this with LOGIN,
     * which reaches signIn. NONE matches no case and does nothing.
     */
    private void invokeSignInApiByState(OperatingState operatingState) {
        Logger.d(TAG, "invokeSignInApiByState(" + operatingState + ")");

        mOperatingState = operatingState;

        if (!isConnected()) {
            connect();
            return;
        }

        switch (operatingState) {
            case LOGIN:
                signIn();
                break;

            case LOGOUT:
                signOut();
                break;

            case WITHDRAW:
                revokeAccess();
                break;
        }
    }

    private void connect() {
        Logger.d(TAG, "connect()");

        mGoogleApiClient.connect();
    }

    private boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    private void signIn() {
        Logger.d(TAG, "signIn()");

        // Checks the connection again because the client may have disconnected after the caller's
        // check.
        if (isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result comes back to onActivityResult under RC_SIGN_IN.
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void signOut() {
        Logger.d(TAG, "signOut()");

        if (isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());

                            // The state returns to NONE only when the sign-out result arrives.
                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    private void revokeAccess() {
        Logger.d(TAG, "revokeAccess()");

        if (isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Logger.d(TAG, "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());

                            mOperatingState = OperatingState.NONE;
                        }
                    });
        }
    }

    /**
     * A null result counts as a cancellation. A successful result must carry an account. A missing
     * server auth code reports an error and leaves the credential unset.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d(TAG, "handleSignInResult: " + ((result == null) ? "null" : result.isSuccess()));

        if (result == null) {
            onLoginCancel();

        } else if (result.isSuccess()) {
            Logger.v(TAG, "Signed in successfully.");

            GoogleSignInAccount acct = result.getSignInAccount();

            Validate.notNull(acct, "acct");

            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri photoUri = acct.getPhotoUrl();
            String idToken = acct.getIdToken();
            String serverAuthCode = acct.getServerAuthCode();

            Logger.i(TAG, "personName: " + personName);
            Logger.i(TAG, "personGivenName: " + personGivenName);
            Logger.i(TAG, "personFamilyName: " + personFamilyName);
            Logger.i(TAG, "personEmail: " + personEmail);
            Logger.i(TAG, "personId: " + personId);
            Logger.i(TAG, "personPhoto: " + photoUri);
            // Tokens and auth codes are secrets and are not written to the log.
            Logger.i(TAG, "idToken: " + (idToken != null ? "****" : "null"));
            Logger.i(TAG, "serverAuthCode: " + (serverAuthCode != null ? "****" : "null"));

            if (serverAuthCode == null) {
                String message = "Google serverAuthCode is null";

                Logger.w(TAG, message);

                onLoginError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, message));

            } else {
                // The server auth code becomes the credential that getAccessToken returns.
                mCredential = new AuthProviderCredential(
                        mProviderName,
                        serverAuthCode);

                mProfile = new AuthGoogleProfile();
                mProfile.setDisplayName(personName);
                mProfile.setGivenName(personGivenName);
                mProfile.setFamilyName(personFamilyName);
                mProfile.setEmail(personEmail);
                // getUserId returns this account id.
                mProfile.setUserId(personId);
                if (photoUri != null) {
                    mProfile.setPhotoUrl(photoUri.toString());
                }

                onLoginSuccess(mCredential, mProfile);
            }

        } else {
            Logger.v(TAG, "Signed out.");

            // Any unsuccessful status other than the cancellation code is reported as an error
            // that carries the status code and message.
            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();

            Logger.v(TAG, "resultStatusCode: " + resultStatusCode);
            Logger.v(TAG, "resultStatusMessage: " + resultStatusMessage);

            // 12501: sign-in cancelled by the user
            if (resultStatusCode == 12501) {
                onLoginCancel();

            } else {
                GamebaseException exception = new GamebaseException(DOMAIN, result.getStatus().getStatusCode(), result.getStatus().getStatusMessage());
                onLoginError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception));
            }
        }

        // Reset in every branch, so the sign-in operation is complete.
        mOperatingState = OperatingState.NONE;
    }

    /**
     * Only the two request codes above are handled, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() - RequestCode: " + requestCode + ", ResultCode: " + resultCode);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // After the user resolves the problem, the code reconnects, and onConnected replays
            // the still-pending state.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                // If the user declines the resolution, the pending operation is dropped and the
                // login is reported as cancelled.
                mOperatingState = OperatingState.NONE;
                onLoginCancel();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d(TAG, "onConnected()");
        // Replays the operation recorded before the connection was started.
        invokeSignInApiByState(mOperatingState);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d(TAG, "onConnectionFailed()");

        // The resolution UI needs an Activity, which exists only during a login. A logout or
        // withdraw without a pending login goes to the else branch.
        if (connectionResult.hasResolution() && mActivity != null) {
            try {
                Logger.v(TAG, "Start resolution for result.");

                connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                // Returning here skips the reset to NONE below, so the pending operation survives
                // until the resolution result arrives.
                return;
            } catch (IntentSender.SendIntentException e) {
                Logger.v(TAG, "There was an error with the resolution intent. Try again.");

                mGoogleApiClient.connect();
            }

        } else {
            // The error dialog is shown only for a login, since only a login has a user waiting on
            // the UI.
            if (mOperatingState == OperatingState.LOGIN) {
                Logger.v(TAG, "Show dialog using GoogleApiAvailability.getErrorDialog().");

                showErrorDialog(connectionResult.getErrorCode());
            }

            // The error is reported only when a login callback is pending.
            if (mLoginCallback != null) {
                GamebaseException exception = new GamebaseException(DOMAIN, connectionResult.getErrorCode(), connectionResult.getErrorMessage());
                onLoginError(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, exception));
            }
        }

        mOperatingState = OperatingState.NONE;
    }

    private void showErrorDialog(int errorCode) {
        // Show the localized error dialog.
        if (mActivity != null) {
            GoogleApiAvailability.getInstance().getErrorDialog(mActivity, errorCode, REQUEST_RESOLVE_ERROR).show();
        }
    }

    /**
     * The success, cancel and error paths each report at most once and drop the Activity
     * reference.
     */
    private void onLoginSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(credential, profile);
            mLoginCallback = null;
        }

        mActivity = null;
    }

    private void onLoginCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
            mLoginCallback = null;
        }

        mActivity = null;
    }

    private void onLoginError(GamebaseException exception) {
        if (mLoginCallback != null) {
            mLoginCallback.onError(exception);
            mLoginCallback = null;
        }

        mActivity = null;
    }
}

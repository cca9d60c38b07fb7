/* Stand-in for Google Play services' availability (GoogleApiAvailability), a sign-in service that is not rebuilt:
 * its error dialog names the error code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores requestCode; the real dialog can start a resolution.
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Error " + errorCode).setPositiveButton(android.R.string.ok, null).create();
    }
}

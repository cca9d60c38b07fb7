/*
 * Stand-in for Google's sign-in screen, a sign-in service that is not rebuilt: a dialog that asks the person to sign
 * in to the app (its server client id) with the Google account of this device. The account is made the first time
 * from the client id and a counter, then kept on the device, so the same account signs in again. "Sign in" returns
 * the account's id (RESULT_OK); "Cancel" or back returns RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SignInActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_ID = "id";

    private static int accounts;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        SharedPreferences device = getSharedPreferences("google", MODE_PRIVATE);
        if (!device.contains(clientId)) {
            device.edit().putString(clientId, clientId + "-" + (++accounts)).apply();
        }
        id = device.getString(clientId, null);
        new AlertDialog.Builder(this).setTitle("Google").setMessage("Sign in to " + clientId + " as " + id + "?")
                .setPositiveButton("Sign in", this).setNegativeButton("Cancel", this).setOnCancelListener(this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, id));
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}

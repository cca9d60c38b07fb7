/*
 * Stand-in for Facebook's login screen, a sign-in service that is not rebuilt: a dialog that asks the person to log
 * in to the app (its app id) with the permissions the app asks for, as the Facebook account of this device. The
 * account is made the first time from the app id and a counter, then kept on the device, so the same account logs
 * in again. "Log in" returns the account's user id (RESULT_OK); "Cancel" or back returns RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookSdk;

public class LoginActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_USER_ID = "user_id";

    private static int accounts;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        SharedPreferences device = FacebookSdk.getDevice(this);
        if (!device.contains(appId)) {
            device.edit().putString(appId, appId + "-" + (++accounts)).apply();
        }
        userId = device.getString(appId, null);
        new AlertDialog.Builder(this).setTitle("Facebook")
                .setMessage("Log in to " + appId + " as " + userId + "? It asks for: " + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS))
                .setPositiveButton("Log in", this).setNegativeButton("Cancel", this).setOnCancelListener(this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, userId));
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}

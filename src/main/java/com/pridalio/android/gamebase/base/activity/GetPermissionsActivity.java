/*
 * Runs a runtime-permission request for PermissionsUtil and reports the outcome back to it.
 * onCreate reads the "permissions" string list from the launching intent and asks the system for
 * them on API 23 and above; below that it reports SUCCESS at once. The system's answer arrives in
 * onRequestPermissionsResult, which maps it to SUCCESS or FAIL and closes through requestFinish.
 * The destroyByRequestFinish flag lets onDestroy tell that close apart from a destroy with no
 * reported result, which is sent as DESTROY instead.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;

public class GetPermissionsActivity extends Activity {

    private static final String TAG = GetPermissionsActivity.class.getSimpleName();
    /**
     * Results arriving with any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST = 10;
    /**
     * Set only by requestFinish, so onDestroy does not send a second, DESTROY result after SUCCESS
     * or FAIL was already reported.
     */
    private boolean destroyByRequestFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = getIntent();
                // If the "permissions" extra is missing, permissions is null and size() throws;
                // the catch below then reports FAIL.
                List<String> permissions = intent.getStringArrayListExtra("permissions");
                String[] arrayPermissions = new String[permissions.size()];
                requestPermissions(permissions.toArray(arrayPermissions), MY_PERMISSION_REQUEST);
            } catch (Exception e) {
                Logger.w(TAG, "Exception : " + e.getMessage());
                requestFinish(PermissionsUtil.RequestResultType.FAIL);
            }
        } else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            // Before API 23 permissions are granted at install time, so there is nothing to ask
            // and the request counts as SUCCESS.
            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }

    /**
     * The flag must be set before finish(), because finish() leads to onDestroy, which reads it.
     */
    private void requestFinish(PermissionsUtil.RequestResultType requestResultType) {
        Logger.d(TAG, "requestFinish(" + requestResultType.toString() + ")");
        PermissionsUtil.onRequestPermission(requestResultType);
        destroyByRequestFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reached when the activity is destroyed before requestFinish ran, for example while the
        // permission dialog is still waiting for an answer.
        if(!destroyByRequestFinish) {
            PermissionsUtil.onRequestPermission(PermissionsUtil.RequestResultType.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult(" + requestCode + ", " + permissions.toString() + ", " + grantResults.toString() + ")");

        if (requestCode == MY_PERMISSION_REQUEST) {
            // Any single denied permission fails the whole request; an empty grantResults array
            // means the request was cancelled or interrupted and is reported as FAIL.
            if (grantResults.length == 0) {
                requestFinish(PermissionsUtil.RequestResultType.FAIL);
                return;
            }
            // For grantResults {GRANTED, DENIED}, the first entry passes and the second makes the
            // whole request FAIL.
            for (int permissionNum : grantResults) {
                if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "permissionNum : " + permissionNum);
                    requestFinish(PermissionsUtil.RequestResultType.FAIL);
                    return;
                }
            }

            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }
}

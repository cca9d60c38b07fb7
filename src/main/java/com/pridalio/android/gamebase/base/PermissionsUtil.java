/*
 * Requests runtime permissions by handing the list to GetPermissionsActivity and keeping the
 * caller's callback in a static slot until that activity reports back through onRequestPermission.
 * Only one callback is held at a time, guarded by LOCK. A newer request replaces an older one that
 * has not yet been answered. Each stored callback is called at most once before the slot is
 * cleared. checkPermissions is a separate synchronous check that starts no activity.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    private static final String TAG = PermissionsUtil.class.getSimpleName();
    private static final String DOMAIN = PermissionsUtil.class.getCanonicalName();

    public static final String INTENT_KEY_PERMISSIONS = "permissions";

    public interface RequestPermissionCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }

    public enum RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY
    }

    private static RequestPermissionCallback CALLBACK;
    private static final Object LOCK = new Object();

    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable RequestPermissionCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);
        // An empty or null list is rejected at once with an INVALID_PARAMETER error and no
        // activity is started; without a callback the problem is only logged.
        if (permissions == null || permissions.size() == 0) {
            if (callback != null) {
                final String errorMessage = "Please put permissions in array.";
                Logger.w(TAG, errorMessage);
                callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, errorMessage));
            } else {
                Logger.w(TAG, "Please put permissions in array.");
            }
            return;
        }

        synchronized (LOCK) {
            CALLBACK = callback;
        }

        // The list is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type.
        final ArrayList<String> permissionArray = new ArrayList<>(permissions);
        final Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, permissionArray);
        context.startActivity(intent);
    }

    public static void onRequestPermission(RequestResultType type) {
        Logger.d(TAG, "onRequestPermission(" + type.toString() + ")");

        synchronized (LOCK) {
            if (CALLBACK == null) {
                return;
            }

            switch (type) {
                case SUCCESS:
                    CALLBACK.onSuccess();
                    break;

                // FAIL and DESTROY both reach here, so the caller sees the same USER_PERMISSION
                // error whether the user refused or the activity was destroyed first.
                default:
                    CALLBACK.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    break;
            }

            // Clearing the slot makes a second report for the same request a no-op.
            CALLBACK = null;
        }
    }

    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        if (permissions.size() == 0) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        //Permissions check only for OS 6.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first permission not granted, so with CAMERA and RECORD_AUDIO requested
            // and only CAMERA granted the result is false.
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + permission);
                    return false;
                }
            }

            return true;
        } else {
            // Below API 23 permissions are granted at install time, so true is returned without
            // checking.
            Logger.d(TAG, "Can't check permissions under OS 6.0.");

            return true;
        }
    }
}

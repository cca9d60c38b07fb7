/*
 * Checks arguments and fails early with a message that names the bad argument. The permission
 * check can either throw or only log a warning, depending on its flag.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Argument checks that throw an unchecked exception naming the argument.
 */
public class Validate {
    /**
     * The tag for the warning that hasInternetPermissions logs.
     */
    private static final String TAG = "Validate";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            // For example, notNull(null, "context") throws with the message "Argument 'context'
            // cannot be null".
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String arg, String name) {
        // True for null and ""; a string of spaces passes.
        if (TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * Without the INTERNET permission this throws when shouldThrow is set, else it only warns.
     */
    public static void hasInternetPermissions(Context context, boolean shouldThrow) {
        // A null context throws before the permission is checked.
        notNull(context, "context");
        // Checks the calling process during an IPC call, and this app otherwise.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            String message = "No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
            if (shouldThrow) {
                throw new IllegalStateException(message);
            }
            Logger.w(TAG, message);
        }
    }
}

/*
 * Stand-in for the Facebook SDK's set-up (FacebookSdk), a sign-in service that is not rebuilt: keeps the app id the
 * app sets and the app's context, whose preferences hold the device's Facebook state (see AccessToken, LoginActivity).
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;

    public static String getSdkVersion() {
        // A fixed value here; the real SDK returns its version number.
        return "stand-in";
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The Facebook state kept on this device. */
    public static SharedPreferences getDevice(Context context) {
        return context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
    }

    static SharedPreferences getDevice() {
        return getDevice(applicationContext);
    }
}

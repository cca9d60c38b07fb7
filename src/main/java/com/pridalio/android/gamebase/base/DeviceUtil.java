/*
 * Reads device facts from platform services and Build constants. The telephony getters return ""
 * when the device has no telephony service, so callers never get an exception from that case.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Facts about the device: its Android ID, OS version, model and SIM / network operator.
 */
public class DeviceUtil {
    /**
     * Returns null when the device has no Android ID, so the caller can fall back to a UUID.
     */
    @Nullable
    public static String generateDeviceKeyUsingAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty is true for both null and "", so either case becomes null.
        return TextUtils.isEmpty(androidId) ? null : androidId;
    }

    public static String getBuildVersion() {
        // The user-visible version text, not the API level.
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSimOperator(Context context) {
        // getSystemService can give null on a device without telephony, so each getter checks for
        // it.
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // The SIM's MCC and MNC digits; this may be "" when there is no SIM.
        return telephonyManager == null ? "" : telephonyManager.getSimOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public static String getSimCountry(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // An ISO country code from the SIM, in lower case.
        return telephonyManager == null ? "" : telephonyManager.getSimCountryIso();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

/*
 * Reads the app's label and package name, and the device's SIM country and default language, fresh
 * from the Context or platform on each call.
 */
package com.pridalio.android.iap.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The app's and device's facts that go into the logs.
 */
public class ApplicationHelper {
    private ApplicationHelper() {
    }

    public static String getLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when the device has no telephony service.
        return telephony == null ? null : telephony.getSimCountryIso();
    }

    public static String getLanguageCode() {
        // Gives the default locale's language, such as en.
        return Locale.getDefault().getLanguage();
    }
}

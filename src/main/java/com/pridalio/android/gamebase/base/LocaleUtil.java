package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * The device's language and country, from the default locale.
 */
public class LocaleUtil {
    public static String getLanguage() {
        // Follows the default locale at call time, e.g. "en" here and "US" from getCountry.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}

/*
 * Package-private UI helper whose showTermsDialog returns without using the activity.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

final class GamebaseUI
{
    private static final String TAG = "GamebaseUI";

    public static void showTermsDialog(Activity activity) {
    }
}

/*
 * Stand-in for ONE store's installer launcher (it would open the ONE store app's install page):
 * there is no ONE store app here, so it only logs the request.
 */
package com.pridalio.android.iap.onestore.billing.launcher;

import android.app.Activity;
import android.util.Log;

public class OneStoreLauncher {

    public static void launchInstaller(Activity activity) {
        Log.i("OneStoreLauncher", "Install of the ONE store service requested by " + activity.getClass().getName());
    }
}

/*
 * Makes the Play billing service bindable on the Robolectric device and returns a client for it.
 * The package manager learns the service and its BIND action, the binder comes from an
 * InAppBillingService set up by Robolectric, and the application shadow hands that binder to any
 * bindService call that uses the same intent.
 */
package com.android.vending.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Puts the Google Play app's billing service (the stand-in InAppBillingService) on the Robolectric device. */
public class PlayStore {
    public static IInAppBillingService install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName service = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        // The bind intent carries both the BIND action and the com.android.vending package, and
        // code binding to billing must use a matching intent to receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
        // The client wraps the same binder the code under test gets, so a test can query the
        // purchases that code sees.
        return IInAppBillingService.Stub.asInterface(binder);
    }
}

package com.pridalio.android.iap.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkManager {
    private NetworkManager() {
    }

    /**
     * Registers the receiver for connectivity changes with the application context.
     */
    public static void registerReceiver(Context context, NetworkReceiver receiver) {
        // The application context is used so the registration does not hang on the lifetime of
        // whatever context the caller passes.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

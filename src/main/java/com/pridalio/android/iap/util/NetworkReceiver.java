package com.pridalio.android.iap.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Told of each connectivity change, with the active network (null when there is none).
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getSystemService can return null; the subclass is then told null, the same as when no
        // network is active.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        onReceive(manager == null ? null : manager.getActiveNetworkInfo());
    }

    /**
     * Runs on the thread that delivers the broadcast; networkInfo is null when no network is
     * active or the service is missing.
     */
    public abstract void onReceive(NetworkInfo networkInfo);
}

/*
 * Stand-in for the ad SDK's device-id manager (outside code of an ad service, not rebuilt; no Play
 * services here): the device's advertising id is made once per install and kept in the preferences.
 */
package com.igaworks.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.cores.PreferenceStore;

import java.util.UUID;

public class DeviceIDManger {
	private static final DeviceIDManger instance = new DeviceIDManger();

	public static DeviceIDManger getInstance(Context context) {
		return instance;
	}

	public static String storedADID(Context context) {
		return PreferenceStore.getInstance().getString(context, "igaworks_device", "adid", null);
	}

	/** Answers on the main thread, as the lookup is asynchronous on a device. */
	public void getAndroidADID(Context context, final AdvertisingIdClient.ADIDCallbackListener listener) {
		if (storedADID(context) == null)
			PreferenceStore.getInstance().putString(context, "igaworks_device", "adid", UUID.randomUUID().toString());
		final AdvertisingIdClient.AdInfo info = new AdvertisingIdClient.AdInfo(storedADID(context));
		new Handler(Looper.getMainLooper()).post(() -> listener.onResult(info));
	}
}

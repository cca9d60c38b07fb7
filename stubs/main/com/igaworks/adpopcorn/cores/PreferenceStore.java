/*
 * Stand-in for the ad SDK's preference store (outside code of an ad service, not rebuilt): the app's
 * shared preferences, one file per name.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private static final PreferenceStore instance = new PreferenceStore();

	public static PreferenceStore getInstance() {
		return instance;
	}

	private static SharedPreferences file(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putInt(Context context, String name, String key, int value) {
		file(context, name).edit().putInt(key, value).apply();
	}

	public int getInt(Context context, String name, String key, int defaultValue) {
		return file(context, name).getInt(key, defaultValue);
	}

	public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
		return file(context, name).getBoolean(key, defaultValue);
	}

	/** getBoolean under the name the offerwall rows call it by (b_2). */
	public boolean a(Context context, String name, String key, boolean defaultValue) {
		return getBoolean(context, name, key, defaultValue);
	}

	public void putString(Context context, String name, String key, String value) {
		file(context, name).edit().putString(key, value).apply();
	}

	public String getString(Context context, String name, String key, String defaultValue) {
		return file(context, name).getString(key, defaultValue);
	}
}

/*
 * Stand-in for the ad SDK's AppConfig (outside code of an ad service, not rebuilt): the app's ad
 * settings, kept under their meta-data names, and the common parameters of the ad network's requests.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.core.DeviceIDManger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	private final Context context;
	private final Map<String, String> properties = new HashMap<>();
	private String usn = "";
	private boolean storeAppInstalled;
	private String networkType;

	public AppConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setProperty(String key, String value) { properties.put(key, value); }
	public void setAppKey(String appKey) { setProperty("igaworks_app_key", appKey); }
	public void setHashKey(String hashKey) { setProperty("igaworks_hash_key", hashKey); }
	public void setMarketInfo(String market) { setProperty("igaworks_market_info", market); }
	public void setUsn(String usn) { this.usn = usn; }
	public void setStoreAppInstalled(boolean installed) { storeAppInstalled = installed; }
	public void setNetworkType(String networkType) { this.networkType = networkType; }

	public String getAppKey() { return properties.get("igaworks_app_key"); }
	public String getHashKey() { return properties.get("igaworks_hash_key"); }
	public String getUsn() { return usn; }
	public String getAdid() { return DeviceIDManger.storedADID(context); }
	public boolean hasAdid() { return getAdid() != null; }

	/** The app, user, device and SDK, and one more parameter when key is not empty. */
	public JSONObject buildRequestParams(Context context, String key, String value) throws JSONException {
		JSONObject params = new JSONObject();
		params.put("app_key", getAppKey());
		params.put("usn", usn);
		params.put("adid", getAdid());
		params.put("market", properties.get("igaworks_market_info"));
		params.put("network", networkType);
		params.put("store_app_installed", storeAppInstalled);
		params.put("sdk_version", APUpdateLog.SDK_VERSION);
		if (key != null && key.length() > 0)
			params.put(key, value);
		return params;
	}

	public JSONObject buildActionParams(Context context, String name, JSONArray actions) throws JSONException {
		return buildRequestParams(context, "", "").put(name, actions);
	}
}

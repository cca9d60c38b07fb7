/*
 * Stand-in for the ad SDK's offerwall campaign (obfuscated name d; outside code of an ad service, not
 * rebuilt): one entry of the ad network's offerwall list, read from its JSON.
 */
package com.igaworks.adpopcorn.cores.model;

import org.json.JSONObject;

public class d {
	private final JSONObject json;

	public d(JSONObject json) {
		this.json = json;
	}

	/** Thumbnail URL, title, reward, campaign key, schedule and condition texts. */
	public String b() { return json.optString("thumbnail"); }
	public String e() { return json.optString("title"); }
	public String l() { return json.optString("reward"); }
	public String c() { return json.optString("campaignKey"); }
	public String r() { return json.optString("schedule"); }
	public String k() { return json.optString("condition"); }

	/** Participation type, badge (1 new, 2 hot, 3 end) and coming-soon timing type. */
	public int i() { return json.optInt("partiType"); }
	public int o() { return json.optInt("badge"); }
	public int q() { return json.optInt("comingSoonTiming"); }

	/** Featured (marked on the first row) and coming soon. */
	public boolean h() { return json.optBoolean("featured"); }
	public boolean p() { return json.optBoolean("comingSoon"); }
}

/*
 * Stand-in for the ad SDK's client reward item (outside code of an ad service, not rebuilt): one
 * pending reward of the ad network's answer.
 */
package com.igaworks.adpopcorn.cores.model;

import org.json.JSONObject;

public class APClientRewardItem {
	private final String rewardKey;
	private final String campaignKey;
	private final String campaignTitle;
	private final long quantity;

	public APClientRewardItem(JSONObject json) {
		rewardKey = json.optString("rewardKey");
		campaignKey = json.optString("campaignKey");
		campaignTitle = json.optString("campaignTitle");
		quantity = json.optLong("quantity");
	}
}

/*
 * Stand-in for the ad SDK's video campaign (outside code of an ad service, not rebuilt): one entry of
 * the ad network's video list, read from its JSON.
 */
package com.igaworks.adpopcorn.cores.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCampaign {
	private final JSONObject json;

	public VideoCampaign(JSONObject json) {
		this.json = json;
	}

	public String getCampaignKey() { return json.optString("campaignKey"); }
	public String getPtid() { return json.optString("ptid"); }
	public double getAverageRating() { return json.optDouble("averageRating", 0); }
	public String getLandscapeImageUrl() { return json.optString("landscapeImageUrl"); }
	public String getClickAction() { return json.optString("clickAction"); }
	public String getCampaignDescription() { return json.optString("campaignDescription"); }
	public String getIconImageUrl() { return json.optString("iconImageUrl"); }
	public String getCampaignName() { return json.optString("campaignName"); }
	public String getNumberOfDownloads() { return json.optString("numberOfDownloads"); }
	public String getRedirectUrl() { return json.optString("redirectUrl"); }
	public String getVideoUrl() { return json.optString("videoUrl"); }
	public int getAdType() { return json.optInt("adType"); }
	public boolean isAutoRedirect() { return json.optBoolean("autoRedirect"); }
	public String getRewardName() { return json.optString("rewardName"); }
	public int getSkipAllowSeconds() { return json.optInt("skipAllowSeconds"); }
	public String getVideoImpressionUrl() { return json.optString("videoImpressionUrl"); }
	public String getMoreClickReportUrl() { return json.optString("moreClickReportUrl"); }
	public int getPartiTypeCode() { return json.optInt("partiTypeCode"); }
	public String getCampaignCondition() { return json.optString("campaignCondition"); }

	public void setRedirectUrl(String url) throws JSONException { json.put("redirectUrl", url); }
	public void setAuth(String auth) throws JSONException { json.put("auth", auth); }
	public void setVideoImpressionUrl(String url) throws JSONException { json.put("videoImpressionUrl", url); }
	public void setMoreClickReportUrl(String url) throws JSONException { json.put("moreClickReportUrl", url); }
}

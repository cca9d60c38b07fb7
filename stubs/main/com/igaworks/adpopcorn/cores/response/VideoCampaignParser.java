/*
 * Stand-in for the ad SDK's video-list parser (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.model.VideoCampaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCampaignParser {
	public static List<VideoCampaign> parse(String body) throws JSONException {
		List<VideoCampaign> campaigns = new ArrayList<>();
		JSONArray list = new JSONObject(body).getJSONArray("VideoCampaigns");
		for (int n = 0; n < list.length(); n++)
			campaigns.add(new VideoCampaign(list.getJSONObject(n)));
		return campaigns;
	}
}

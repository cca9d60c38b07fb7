/*
 * Stand-in for the ad SDK's pending-reward answer (outside code of an ad service, not rebuilt). Its
 * items and session keys count only when the answer echoes the client_verify of the latest signed
 * request (clientVerify).
 */
package com.igaworks.adpopcorn.cores.response;

import android.content.Context;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingRewardResponse {
	public static String clientVerify;

	private final JSONObject json;
	private final boolean verified;

	public PendingRewardResponse(Context context, String body) throws JSONException {
		json = new JSONObject(body);
		verified = clientVerify != null && clientVerify.equals(json.optString("client_verify"));
	}

	public List<APClientRewardItem> getRewardItems() {
		List<APClientRewardItem> items = new ArrayList<>();
		JSONArray list = json.optJSONArray("RewardList");
		for (int n = 0; verified && list != null && n < list.length(); n++)
			items.add(new APClientRewardItem(list.optJSONObject(n)));
		return items;
	}

	public boolean isSuccess() { return verified && json.optBoolean("Result"); }
	public int getResultCode() { return json.optInt("ResultCode"); }
	public String getResultMessage() { return json.optString("ResultMsg"); }
	public String getSecretKey() { return verified ? json.optString("SecretKey", null) : null; }
	public String getMessage() { return json.optString("Message"); }
	public String getClientToken() { return verified ? json.optString("ClientToken", null) : null; }
}

/*
 * Stand-in for the ad SDK's reward-completion request builder (outside code of an ad service, not
 * rebuilt): the completion of a reward, signed with the secret key of the reward session.
 */
package com.igaworks.adpopcorn.cores.clientreward.request;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.CryptoUtil;

import org.json.JSONObject;

public class RewardJsonBuilder {
	private String usn;

	public void initialize(String appKey, String usn, Context context) {
		this.usn = usn;
	}

	public JSONObject buildCompleteRewardParams(String appKey, String secretKey, String rewardKey, String networkKey,
			String clientToken) throws Exception {
		JSONObject json = new JSONObject();
		json.put("app_key", appKey);
		json.put("usn", usn);
		json.put("reward_key", rewardKey);
		json.put("adid", networkKey);
		json.put("client_token", clientToken);
		json.put("signature", CryptoUtil.computeSignature(secretKey, rewardKey + networkKey));
		return json;
	}
}

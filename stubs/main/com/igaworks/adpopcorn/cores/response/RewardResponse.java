/*
 * Stand-in for the ad SDK's reward-completion answer (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.cores.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardResponse {
	private final String body;
	private boolean success;
	private int resultCode;
	private String message;

	public RewardResponse(Context context, String body) {
		this.body = body;
	}

	public void parse() throws JSONException {
		JSONObject json = new JSONObject(body);
		success = json.optBoolean("Result");
		resultCode = json.optInt("ResultCode");
		message = json.optString("ResultMsg");
	}

	public boolean isSuccess() { return success; }
	public int getResultCode() { return resultCode; }
	public String getMessage() { return message; }
}

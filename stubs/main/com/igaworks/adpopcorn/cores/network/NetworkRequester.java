/*
 * Stand-in for the ad SDK's NetworkRequester and the ad network behind it (an ad service, not
 * rebuilt): no request leaves the app, whatever host the URL names. Each request is answered here, on
 * the main thread, by the last part of its URL, from the app and the campaigns and pending rewards in
 * adnetwork.json beside this file, which has none of either (a run or test names a file that has some
 * with the system property igaworks.adnetwork):
 * - videolist: the video campaigns, each with a new participation id (ptid);
 * - joinvideocampaign: a ptid the list gave, once (999 unknown, 2000 already joined);
 * - action: the collected actions are kept;
 * - offerwall: the offerwall campaigns;
 * - clientpendingreward: checks the signature with the app's hash key, echoes client_verify, opens a
 *   reward session (secret key, client token) for the ad id and lists the rewards not yet given;
 * - clientcompletereward: checks the signature with the session's secret key, then gives the reward once.
 * Every request but join and completion must name the app's key.
 */
package com.igaworks.adpopcorn.cores.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.cores.common.CryptoUtil;
import com.igaworks.adpopcorn.cores.model.NetResponse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkRequester {
	public interface NetworkResponseListener {
		void onNetResponseListener(int requestCode, NetResponse response);
	}

	private static JSONObject network;
	private static final Map<String, JSONObject> ptids = new HashMap<>();
	private static final Set<String> joined = new HashSet<>();
	private static final Map<String, String> secrets = new HashMap<>();
	private static final Set<String> given = new HashSet<>();
	private static final List<JSONObject> actions = new ArrayList<>();

	public NetworkRequester(Context context) {
	}

	public void postParams(int requestCode, String url, JSONObject params, NetworkResponseListener listener) {
		postJsonWithKey(requestCode, url, params, "", listener);
	}

	public void postJson(int requestCode, String url, JSONObject json, NetworkResponseListener listener) {
		postJsonWithKey(requestCode, url, json, "", listener);
	}

	public void postJsonWithKey(final int requestCode, String url, JSONObject json, String key,
			final NetworkResponseListener listener) {
		String body;
		try {
			body = answer(url.substring(url.lastIndexOf('/') + 1), json).toString();
		} catch (Exception e) {
			body = "";
		}
		final NetResponse response = new NetResponse(body, key);
		new Handler(Looper.getMainLooper()).post(() -> listener.onNetResponseListener(requestCode, response));
	}

	private static synchronized JSONObject answer(String path, JSONObject in) throws Exception {
		if (network == null) {
			String data = System.getProperty("igaworks.adnetwork");
			try (InputStream file = data != null ? new FileInputStream(data) : NetworkRequester.class.getResourceAsStream("adnetwork.json")) {
				network = new JSONObject(new Scanner(file, "UTF-8").useDelimiter("\\A").next());
			}
		}
		JSONObject out = new JSONObject();
		String adid = in.optString("adid");
		if (!path.equals("joinvideocampaign") && !path.equals("clientcompletereward")
				&& !network.getString("app_key").equals(in.optString("app_key")))
			return result(out, false, 100, "unknown app key");
		switch (path) {
		case "videolist":
			JSONArray videos = network.getJSONArray("video");
			for (int n = 0; n < videos.length(); n++) {
				String ptid = UUID.randomUUID().toString();
				ptids.put(ptid, videos.getJSONObject(n));
				out.append("VideoCampaigns", new JSONObject(videos.getJSONObject(n).toString()).put("ptid", ptid));
			}
			return videos.length() > 0 ? result(out, true, 1, "success") : result(out, false, 1000, "no campaign");
		case "joinvideocampaign":
			JSONObject video = ptids.get(in.optString("auth"));
			if (video == null)
				return result(out, false, 999, "invalid campaign");
			if (!joined.add(in.optString("auth")))
				return result(out, false, 2000, "already completed campaign");
			String auth = UUID.randomUUID().toString();
			out.put("Auth", auth).put("VideoImpressionURL", video.optString("videoUrl") + "?auth=" + auth);
			return result(out, true, 1, "success");
		case "action":
			JSONArray collected = in.getJSONArray("action");
			for (int n = 0; n < collected.length(); n++)
				actions.add(collected.getJSONObject(n));
			return result(out, true, 1, collected.length() + " actions kept");
		case "offerwall":
			out.put("Campaigns", network.getJSONArray("offerwall"));
			return result(out, true, 1, "success");
		case "clientpendingreward":
			String signed = in.optString("app_key") + in.optString("usn") + in.optString("client_verify");
			if (!CryptoUtil.computeSignature(network.getString("hash_key"), signed).equals(in.optString("signature")))
				return result(out, false, 200, "invalid signature");
			String secret = UUID.randomUUID().toString();
			secrets.put(adid, secret);
			JSONArray rewards = pending();
			out.put("client_verify", in.optString("client_verify")).put("SecretKey", secret)
					.put("ClientToken", UUID.randomUUID().toString()).put("RewardList", rewards)
					.put("Message", rewards.length() + " rewards pending");
			return result(out, true, 1, "success");
		case "clientcompletereward":
			String rewardKey = in.optString("reward_key");
			if (!secrets.containsKey(adid)
					|| !CryptoUtil.computeSignature(secrets.get(adid), rewardKey + adid).equals(in.optString("signature")))
				return result(out, false, 200, "invalid signature");
			JSONArray open = pending();
			for (int n = 0; n < open.length(); n++)
				if (open.getJSONObject(n).getString("rewardKey").equals(rewardKey) && given.add(rewardKey))
					return result(out, true, 1, "success");
			return result(out, false, 300, "no pending reward " + rewardKey);
		default:
			return result(out, false, 404, "unknown request " + path);
		}
	}

	/** The pending rewards not given yet. */
	private static JSONArray pending() throws Exception {
		JSONArray rewards = new JSONArray();
		JSONArray all = network.getJSONArray("pending_rewards");
		for (int n = 0; n < all.length(); n++)
			if (!given.contains(all.getJSONObject(n).getString("rewardKey")))
				rewards.put(all.getJSONObject(n));
		return rewards;
	}

	private static JSONObject result(JSONObject out, boolean result, int code, String message) throws Exception {
		return out.put("Result", result).put("ResultCode", code).put("ResultMsg", message);
	}
}

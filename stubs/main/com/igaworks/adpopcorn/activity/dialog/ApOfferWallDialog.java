/*
 * Stand-in for the ad SDK's offerwall dialog (outside code of an ad service, not rebuilt): asks the ad
 * network for the offerwall campaigns of the user, lists them through the row adapter (a), tracks
 * its opening and tells the manager when it is closed.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.igaworks.adpopcorn.activity.a.a.a;
import com.igaworks.adpopcorn.cores.AdPopcornManager;
import com.igaworks.adpopcorn.cores.common.ApLogger;
import com.igaworks.adpopcorn.cores.common.ApResources;
import com.igaworks.adpopcorn.cores.model.NetResponse;
import com.igaworks.adpopcorn.cores.model.d;
import com.igaworks.adpopcorn.cores.network.NetworkRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApOfferWallDialog extends AlertDialog implements NetworkRequester.NetworkResponseListener {
	private final ListView list;
	private final ApResources labels;
	private final boolean landscape;

	public ApOfferWallDialog(Activity activity, int themeId, boolean isLandscape, ApResources resources,
			double screenWidthDp, double screenHeightDp, boolean fullScreen, String userId) throws JSONException {
		super(activity, themeId);
		labels = resources;
		landscape = isLandscape;
		list = new ListView(activity);
		setTitle("Offerwall");
		setView(list);
		setButton(BUTTON_NEGATIVE, "Close", (DialogInterface.OnClickListener) null);
		AdPopcornManager manager = AdPopcornManager.getInstance(activity);
		setOnDismissListener(dialog -> manager.notifyClosedOfferWallPage());
		new NetworkRequester(activity).postParams(0, "offerwall",
				manager.getConfig().buildRequestParams(activity, "usn", userId), this);
		manager.trackAction("open_offerwall", "");
	}

	@Override
	public void onNetResponseListener(int requestCode, NetResponse response) {
		List<d> campaigns = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(response.getBody()).getJSONArray("Campaigns");
			for (int n = 0; n < array.length(); n++)
				campaigns.add(new d(array.getJSONObject(n)));
		} catch (JSONException e) {
			ApLogger.logMessage(getContext(), "AP_OFFER", "offerwall: " + response.getBody(), 0);
		}
		list.setAdapter(new a(getContext(), campaigns, labels, false, landscape));
	}
}

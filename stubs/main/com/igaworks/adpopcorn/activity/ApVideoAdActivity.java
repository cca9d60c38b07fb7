/*
 * Stand-in for the ad SDK's video ad screen (outside code of an ad service, not rebuilt; no video is
 * played): shows the campaign's name and reward, and tells the manager when it closes.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AdPopcornManager;

public class ApVideoAdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("campaignName") + "\n" + getIntent().getStringExtra("rewardName"));
		setContentView(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing())
			AdPopcornManager.getInstance(this).notifyVideoAdClosed();
	}
}

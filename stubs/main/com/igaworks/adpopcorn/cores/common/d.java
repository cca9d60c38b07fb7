/*
 * Stand-in for the ad SDK's image downloader (obfuscated name d; outside code of an ad service, not
 * rebuilt): it fetches nothing; the view shows a plain grey placeholder.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class d {
	public static void a(Context context, String url, ImageView view, int width, int height, Runnable done) {
		view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		if (done != null)
			done.run();
	}
}

/*
 * Stand-in for the ad SDK's campaign thumbnail view (obfuscated name g; outside code of an ad
 * service, not rebuilt).
 */
package com.igaworks.adpopcorn.activity.c;

import android.content.Context;
import android.widget.ImageView;

public class g extends ImageView {
	public g(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}
}

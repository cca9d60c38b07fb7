/*
 * Stand-in for the ad SDK's ScreenUtil (outside code of an ad service, not rebuilt): the screen size
 * in dp of the activity that shows the offerwall.
 */
package com.igaworks.adpopcorn.cores.common;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {
	private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static void init(Activity activity) {
		metrics = activity.getResources().getDisplayMetrics();
	}

	public static double getScreenWidth() {
		return metrics.widthPixels / metrics.density;
	}

	public static double getScreenHeight() {
		return metrics.heightPixels / metrics.density;
	}
}

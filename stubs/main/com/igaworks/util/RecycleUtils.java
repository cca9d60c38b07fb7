/*
 * Stand-in for the ad SDK's RecycleUtils (outside code of an ad service, not rebuilt): lets go of the
 * images and backgrounds of a view tree.
 */
package com.igaworks.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleUtils {
	public static void recursiveRecycle(View view) {
		if (view == null)
			return;
		view.setBackground(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
				recursiveRecycle(((ViewGroup) view).getChildAt(n));
	}
}

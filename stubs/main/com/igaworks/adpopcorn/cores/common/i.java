/*
 * Stand-in for the ad SDK's text styler (obfuscated name i; outside code of an ad service, not
 * rebuilt): the participation label and its colours (video types blue, the others green, white text),
 * and a text view's text, size in px times the scale, colour, lines and ellipsis.
 */
package com.igaworks.adpopcorn.cores.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public class i {
	private static boolean isVideo(int participationType) {
		return participationType == 16 || participationType == 26 || participationType == 27;
	}

	public static int a(int participationType) {
		return isVideo(participationType) ? Color.parseColor("#1e88e5") : Color.parseColor("#43a047");
	}

	public static int b(int participationType) {
		return Color.WHITE;
	}

	public static String a(f labels, int participationType) {
		return isVideo(participationType) ? "Watch" : "Join";
	}

	public static void a(TextView view, String text, int size, int gravity, int color, Typeface typeface, int style,
			int maxLines, TextUtils.TruncateAt ellipsize, boolean bold, double scale) {
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * scale));
		if (gravity != 0)
			view.setGravity(gravity);
		view.setTextColor(color);
		view.setTypeface(typeface, bold ? Typeface.BOLD : style);
		if (maxLines > 0)
			view.setMaxLines(maxLines);
		view.setEllipsize(ellipsize);
	}
}

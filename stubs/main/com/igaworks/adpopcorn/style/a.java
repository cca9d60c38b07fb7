/*
 * Stand-in for the ad SDK's theme colours (obfuscated name a; outside code of an ad service, not
 * rebuilt): the offerwall's colours by name, as "#rrggbb" (c) or as a colour (a).
 */
package com.igaworks.adpopcorn.style;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class a {
	private static final a instance = new a();
	private final Map<String, String> colors = new HashMap<>();

	private a() {
		colors.put("REWARD_VIEW_LINE_COLOR", "#1e88e5");
		colors.put("REWARD_VIEW_TEXT_COLOR", "#1e88e5");
		colors.put("REWARD_VIEW_CHECKED_TEXT_COLOR", "#ffffff");
		colors.put("COMING_SOON_BADGE_LINE_COLOR", "#9e9e9e");
		colors.put("COMING_SOON_BADGE_TEXT_COLOR", "#616161");
	}

	public static a a() {
		return instance;
	}

	public int a(String name) {
		return Color.parseColor(c(name));
	}

	public String c(String name) {
		return colors.get(name);
	}
}

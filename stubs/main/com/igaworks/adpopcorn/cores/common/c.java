/*
 * Stand-in for the ad SDK's screen scale (obfuscated name c; outside code of an ad service, not
 * rebuilt): the offerwall is laid out for 360 x 640 dp; a() scales by width, c() by height, b() by
 * the smaller of the two.
 */
package com.igaworks.adpopcorn.cores.common;

public class c {
	public static double a() {
		return ScreenUtil.getScreenWidth() / 360.0;
	}

	public static double b() {
		return Math.min(a(), c());
	}

	public static double c() {
		return ScreenUtil.getScreenHeight() / 640.0;
	}
}

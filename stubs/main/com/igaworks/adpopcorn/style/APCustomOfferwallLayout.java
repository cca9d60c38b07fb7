/*
 * Stand-in for the ad SDK's custom offerwall layout settings (outside code of an ad service, not
 * rebuilt): a game may give its own row layout and view ids; 0 keeps the built-in row.
 */
package com.igaworks.adpopcorn.style;

public class APCustomOfferwallLayout {
	public static int layoutResId;
	public static int height;
	public static int backgroundLayoutResId;
	public static int campaignIconIvResId;
	public static int videoIconIvResId;
	public static int titleTvResId;
	public static int scheduleTvResId;
	public static int rewardTvResId;
	public static int badgeIconIvResId;
	public static int partiTypeTvResId;
	public static int conditionTvResId;
}

/*
 * Stand-in for the ad SDK's texts (outside code of an ad service, not rebuilt): the error message and
 * the offerwall labels (f).
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

public class ApResources extends f {
	private static ApResources instance;

	public String errorMessage;

	public static ApResources getInstance(Context context) {
		if (instance == null)
			instance = new ApResources();
		return instance;
	}

	public void load() {
		errorMessage = "The ad server could not be reached. Please try again later.";
		J = "Joined";
		be = "Completed";
		bg = "Coming today";
		bh = "Coming soon";
	}
}

/*
 * Stand-in for the ad SDK's preference store under its obfuscated name b (outside code of an ad
 * service, not rebuilt): the same store as PreferenceStore.
 */
package com.igaworks.adpopcorn.cores;

public class b_2 {
	public static PreferenceStore a() {
		return PreferenceStore.getInstance();
	}
}

/*
 * Stand-in for the ad SDK's offerwall labels (obfuscated name f; outside code of an ad service, not
 * rebuilt). ApResources is the same thing under its full name and fills them.
 */
package com.igaworks.adpopcorn.cores.common;

public class f {
	/** A joined campaign's label: J for the participation types 7 and 23, be for type 25. */
	public String J;
	public String be;
	/** A coming-soon campaign's label: bg for timing type 1, bh for the others. */
	public String bg;
	public String bh;
}

/*
 * Stand-in for the ad SDK's version record (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.cores.common;

public class APUpdateLog {
	public static final String SDK_VERSION = "stand-in";
}

/*
 * Stand-in for the ad SDK's video error (outside code of an ad service, not rebuilt): a code and a
 * message for the video listeners.
 */
package com.igaworks.adpopcorn.cores.common;

public class APVideoError {
	private final int errorCode;
	private final String errorMessage;

	public APVideoError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}

/*
 * Stand-in for the ad SDK's network response (outside code of an ad service, not rebuilt): the body
 * and the key the request was sent with. The stand-in network answers at once, so it never times out.
 */
package com.igaworks.adpopcorn.cores.model;

public class NetResponse {
	private final String body;
	private final String requestKey;

	public NetResponse(String body, String requestKey) {
		this.body = body;
		this.requestKey = requestKey;
	}

	public boolean isTimeout() {
		return false;
	}

	public String getBody() {
		return body;
	}

	public String getRequestKey() {
		return requestKey;
	}
}

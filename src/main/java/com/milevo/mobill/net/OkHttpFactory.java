/*
 * Picks the request type: GET gets HttpGet, and every other method falls back to HttpPost.
 */
package com.milevo.mobill.net;

class OkHttpFactory {
	private OkHttpFactory() {
	}

	static OKHttpTemplate create(HttpMethod method, String url) {
		if (method.equals(HttpMethod.GET)) {
			return new HttpGet(url);
		} else {
			return new HttpPost(url);
		}
	}
}

/*
 * Stand-in for the ad SDK's advertising-id types (outside code of an ad service, not rebuilt).
 */
package com.igaworks.core;

public class AdvertisingIdClient {
	public interface ADIDCallbackListener {
		void onResult(AdInfo adInfo);
	}

	public static class AdInfo {
		private final String id;

		public AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}

/*
 * Stand-in for the ad SDK's offerwall listener (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
	void OnClosedOfferWallPage();
}

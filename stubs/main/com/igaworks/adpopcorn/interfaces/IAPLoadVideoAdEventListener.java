/*
 * Stand-in for the ad SDK's video-load listener (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

public interface IAPLoadVideoAdEventListener {
	void OnLoadVideoAdSuccess();

	void OnLoadVideoAdFailure(APVideoError error);
}

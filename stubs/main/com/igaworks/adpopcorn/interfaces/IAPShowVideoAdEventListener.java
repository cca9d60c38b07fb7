/*
 * Stand-in for the ad SDK's video-show listener (outside code of an ad service, not rebuilt).
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

public interface IAPShowVideoAdEventListener {
	void OnShowVideoAdSuccess();

	void OnShowVideoAdFailure(APVideoError error);

	void OnVideoAdClose();
}

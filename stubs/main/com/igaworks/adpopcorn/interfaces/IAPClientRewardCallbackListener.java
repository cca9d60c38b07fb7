/*
 * Stand-in for the ad SDK's client reward listener (outside code of an ad service, not rebuilt): the
 * game's answer to pending rewards and to a reward it reported as given.
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

public interface IAPClientRewardCallbackListener {
	void onGetRewardInfo(boolean success, String message, APClientRewardItem[] clientRewardDataList);

	void onDidGiveRewardItemResult(boolean success, String message, int balance, String rewardKey);
}

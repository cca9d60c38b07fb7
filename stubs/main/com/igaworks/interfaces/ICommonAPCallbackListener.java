/*
 * Stand-in for the ad SDK's common-framework callback (outside code of an ad service, not rebuilt):
 * the common framework tells the ad part the user id it was given.
 */
package com.igaworks.interfaces;

public interface ICommonAPCallbackListener {
	void OnCommonSetUsn(String usn);
}

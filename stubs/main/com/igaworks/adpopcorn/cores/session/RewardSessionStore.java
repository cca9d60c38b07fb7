/*
 * Stand-in for the ad SDK's reward session (outside code of an ad service, not rebuilt): what the
 * latest pending-reward answer gave, for the reward completion that follows.
 */
package com.igaworks.adpopcorn.cores.session;

public class RewardSessionStore {
	private boolean success;
	private int resultCode;
	private String resultMessage;
	private String secretKey;
	private String message;
	private String clientToken;
	private String appKey;

	public void setSuccess(boolean success) { this.success = success; }
	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public void setResultMessage(String resultMessage) { this.resultMessage = resultMessage; }
	public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
	public void setMessage(String message) { this.message = message; }
	public void setClientToken(String clientToken) { this.clientToken = clientToken; }

	public boolean isSuccess() { return success; }
	public String getMessage() { return message; }
	public String getSecretKey() { return secretKey; }
	public String getClientToken() { return clientToken; }
	public String getAppKey() { return appKey; }
}

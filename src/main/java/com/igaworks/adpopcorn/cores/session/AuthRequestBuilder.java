/*
 * Holds an app key, user serial and secret key set by initialize, and turns them into a signed
 * JSON parameter object for an ad identifier. The signature covers the app key, user serial and
 * current time in milliseconds, and that time is also sent as client_verify.
 */
package com.igaworks.adpopcorn.cores.session;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.adpopcorn.cores.common.CryptoUtil;
import com.igaworks.adpopcorn.cores.response.PendingRewardResponse;

public class AuthRequestBuilder {
	
	private String appKey = null;
	private String userSerial = null;
	private String secretKey = null;
	private String extra;
	
	private String spareValue = null;
	private String spareFlag = null;
	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void initialize(String appKey, String secretKey, String userSerial, Context context){
		this.appKey = appKey;
		this.userSerial = userSerial;
		this.secretKey = secretKey;
	}

	public String getAppKey(){
		return this.appKey;
	}

	public String getUserSerial() {
		return userSerial;
	}

	/**
	 * The verification key is the current time in milliseconds as a decimal string; for example,
	 * app key "k1", serial "u7" and 1234 ms give the signed string "k1u71234", and a null field is
	 * concatenated as "null". The key is always stored in extra. It is copied to
	 * PendingRewardResponse.clientVerify, and a signed object is built, only when a secret key is
	 * set; otherwise the method returns null.
	 */
	public JSONObject buildSignedParams(String adId) throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
		
		Date clientDate = new Date();
		Timestamp clientTimestamp = new Timestamp(clientDate.getTime());		
		
		String verifyKey = Long.toString(clientTimestamp.getTime());
		String valueForSignature = getAppKey() + getUserSerial() + verifyKey;
		
		setExtra(verifyKey);
		
		if(getSecretKey() != null) {
			PendingRewardResponse.clientVerify = verifyKey;
			String signature = "";
			signature = CryptoUtil.computeSignature(getSecretKey(), valueForSignature);
			
			JSONObject jo = new JSONObject();
			jo.put("app_key", appKey);
			jo.put("usn", userSerial);
			jo.put("adid", adId);
			jo.put("client_verify", verifyKey);
			jo.put("signature", signature);
			return jo;
		} else {
			return null;
		}
		
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	

}

/*
 * Connects a voice recording library to a Unity scene. initRecord stores the name of the Unity
 * object that receives replies and copies its arguments into NgVoiceSettings. It then registers a
 * callback that turns each library event into one "=="-joined string and sends it to that object's
 * OnCallback method. getVoiceManager returns NgVoiceManager.getInstance for the current Unity
 * activity, so later recording and playback calls go through the settings and callback set up
 * here.
 */
package com.brimetix.n2slg;

import android.util.Log;

import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;
import com.netease.unisdk.ngvoice.log.NgLog;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class RecorderUtils {
	static String TAG = "Unity";
	/**
	 * Target object for unity3dSendMessage; initRecord overwrites it, so any message sent before
	 * initRecord goes to this default name.
	 */
	static String _callback = "RecorderCallbackMessage";
	/**
	 * Values are joined without escaping, so a result or id that itself contains "==" adds extra
	 * separators to the message.
	 */
	final static String _join = "==";
	
	public static void unity3dSendMessage(String msg) {
		Log.i(TAG, "sending msg: " + msg);
		UnityPlayer.UnitySendMessage(_callback, "OnCallback", msg);
	}
	
	public static void initRecord(
			String callback, 
			int maxDuration, 
			String url, 
			String useragent, 
			String uid, 
			String host, 
			String tousers, 
			String keep_type){
		_callback = callback;
		try {
			// Sets NgLog's static isDebug field to true by reflection; a missing or inaccessible
			// field is only logged, and initialisation carries on.
			final Field nDebug = NgLog.class.getDeclaredField("isDebug");
			nDebug.setAccessible(true);
			nDebug.set(null, true);
		} catch (NoSuchFieldException e) {
			Log.i(TAG, e.toString());
		} catch (IllegalAccessException e) {
			Log.i(TAG, e.toString());
		}
		NgVoiceManager vm = NgVoiceManager.getInstance(UnityPlayer.currentActivity);
		NgVoiceSettings settings = new NgVoiceSettings();
		settings.maxDuration = maxDuration;
		settings.url = url;
		settings.useragent = useragent;
		settings.uid = uid;
		settings.host = host;
		settings.tousers = tousers;
		settings.keep_type = keep_type;
		vm.setVoiceSettings(settings);
		vm.setCallback(new NgVoiceCallback() {
			@Override
			public void onRecordFinish(boolean isSuccess, String result, float time, String id)
			{
				Log.i(TAG, "[onRecordFinish] " + result + ":" + time + ":" + id);
				// Field order differs per event: here it is time, flag, result, id, so a
				// successful 3.5-second recording with id r1 sends
				// onRecordFinish==3.5==1==<result>==r1.
				unity3dSendMessage("onRecordFinish"+_join+time+_join+(isSuccess?1:0)+_join+result+_join+id);
			}
			@Override
			public void onUploadFinish(boolean isSuccess, String id, String result)
			{
				Log.i(TAG, "[onUploadFinish] " + isSuccess);
				unity3dSendMessage("onUploadFinish"+_join+id+_join+result+_join+(isSuccess?1:0));
			}
			@Override
			public void onTranslateFinish(String id, String result)
			{
				Log.i(TAG, "[onTranslateFinish] " + id+_join+result);
				// The translate callback has no success flag, so 1 is always appended to keep the
				// trailing flag found in the other messages.
				unity3dSendMessage("onTranslateFinish"+_join+result+_join+id+_join+1);
			}
			@Override
			public void onDownloadFinish(boolean isSuccess, String id, String path)
			{
				Log.i(TAG, "[onDownloadFinish] " + isSuccess);
				unity3dSendMessage("onDownloadFinish"+_join+path+_join+id+_join+(isSuccess?1:0));
			}
			@Override
			public void onPlaybackFinish(boolean isSuccess)
			{
				Log.i(TAG, "[onPlaybackFinish] " + isSuccess);
				unity3dSendMessage("onPlaybackFinish"+_join+(isSuccess?1:0));
			}
			@Override
			public void onRequestPermissions(boolean isSuccess){
				Log.i(TAG, "permissions:"+isSuccess);
				unity3dSendMessage("onRequestPermissions"+_join+(isSuccess?1:0));
			}
		});
	}
	
	public static NgVoiceManager getVoiceManager(){
		return NgVoiceManager.getInstance(UnityPlayer.currentActivity);
	}
}

/*
 * Static helpers called from Unity. They copy text to the clipboard on the UI thread and request
 * runtime permissions through AndPermission. Both the granted and the denied result go to the
 * PermissionCallback object. GetSafeAreaWidth checks four vendor probes for a notch. If any of
 * them finds one, it returns the system status bar height in pixels, and otherwise 0. Each probe
 * catches its own errors and returns false, so a device without a given vendor API just reads as
 * having no notch.
 */
package com.brimetix.game;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class GameUtils
{
	static boolean dialogCanshow = true;
	static AlertDialog.Builder aldertDialog = null;
	public static void CopyTextToClipboard(final String text)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{	
				android.content.ClipboardManager clipManager = (android.content.ClipboardManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.CLIPBOARD_SERVICE);
				if(clipManager == null)
				{
					return;
				}
				ClipData data = ClipData.newPlainText("pasteData", text);
				
				clipManager.setPrimaryClip(data);
			}
		});
	}
	
	static public void RequestPermissions(final String[] RequiredPermission, final boolean NeedExplanation)
	{
		// The message lists the requested permissions, not the ones granted or denied. Example:
		// CAMERA and RECORD_AUDIO give "1==CAMERA-RECORD_AUDIO-" on grant, with a trailing dash.
		StringBuilder mPermStr = new StringBuilder();

		for (String s : RequiredPermission)
			mPermStr.append(s+"-");

		AndPermission.with(UnityPlayer.currentActivity)
				// 1. 申请权限:
				.permission(RequiredPermission)
				// 2. 监听结果:
				.onGranted(new Action()
				{
					@Override
					public void onAction(List<String> permissions)
					{
						UnityPlayer.UnitySendMessage("PermissionCallback", "OnPermissionResult", "1==" + mPermStr.toString());
					}
				})
				.onDenied(new Action()
				{
					@Override
					public void onAction(@NonNull List<String> permissions)
					{
						UnityPlayer.UnitySendMessage("PermissionCallback", "OnPermissionResult", "0==" + mPermStr.toString());
					}
				})
				// 3. 如果已经有权限了就不会提示用户，也可以在申请之前判断一下:
				.rationale(new DefaultRationale())
				//开发者根据自己的需求设置是否需要提示用户授权
				.start();
	}
	
	
	//检查是否有刘海屏 没有返回0
	public static int GetSafeAreaWidth(){
		try {
			boolean HuaWeiHasNotchInScreen = hasNotchInScreenHuaWei();
			boolean OPPOHasNotchInScreen = hasNotchInScreenOPPO();
			boolean VivoHasNotchInScreen = hasNotchInScreenViVo();
			boolean XiaoMiHasNotchInScreen = hasNotchInScreenXiaoMi();
			
			if(HuaWeiHasNotchInScreen || OPPOHasNotchInScreen || VivoHasNotchInScreen || XiaoMiHasNotchInScreen) {
				// Looks up the platform's status_bar_height dimension. An id of 0 means it was not
				// found, and the method then returns 0.
				int rid = UnityPlayer.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (rid > 0) {
					return UnityPlayer.currentActivity.getResources().getDimensionPixelSize(rid);
				}
			}
		}catch (Exception e){
			Log.e("Unity", e.toString());
		}
		return 0;
    }

	//===================判断刘海屏幕======================================
	public static boolean hasNotchInScreenHuaWei()
	{
		boolean ret = false;
		try {
			ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// hasNotchInScreen is called as a static method, so the class passed as the receiver
			// is ignored.
			ret = (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("Unity", "HUAWEI1:" + e.toString());
		} catch (NoSuchMethodException e) {
			Log.e("Unity", "HUAWEI2:" + e.toString());
		} catch (Exception e) {
			Log.e("Unity", "HUAWEI3:" + e.toString());
		} finally {
			// The return inside finally means ret is returned even when the call throws something
			// other than an Exception.
			return ret;
		}
	}
	public static boolean hasNotchInScreenViVo()
	{
		boolean ret = false;
		try {
			ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method[] methods = FtFeature.getDeclaredMethods();
			if (methods != null) {
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
						// Only the first declared method named isFeatureSupport, matched
						// case-insensitively, is called, with the argument 0x00000020.
						ret = (boolean) method.invoke(FtFeature, 0x00000020);
						break;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			Log.e("Unity", "VIVO1:" + e.toString());
		} catch (Exception e) {
			Log.e("Unity", "VIVO3:" + e.toString());
		} finally {
			return ret;
		}
	}
	public static boolean hasNotchInScreenOPPO()
	{
		boolean ret = false;
		try {
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
			Log.e("Unity", "OPPO:" + e.toString());
		} finally {
			return ret;
		}
	}
	public static boolean hasNotchInScreenXiaoMi()
	{
		boolean ret = false;
		try {
			// A null from getSystemProperty throws here, and the catch turns that into false.
			ret = (getSystemProperty("ro.miui.notch").equals("1"));
		} catch (Exception e) {
			Log.e("Unity", "XIAOMI:" + e.toString());
		} finally {
			return ret;
		}
	}

	public static String getSystemProperty(String key) {
		String value = null;
		BufferedReader reader = null;
		try {
			// Runs the getprop shell command and returns only the first line of its output. The
			// result is null on an IOException or when there is no output.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			value = reader.readLine();
			reader.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return value;
	}
	//===================判断刘海屏幕======================================
}

/*
 * Static helpers for push handling: reading the app label, checking whether the app process is in
 * the foreground or any screen is on, counting UTF-8 bytes and supplying a default language code.
 * The methods hold no state of their own and query the system or the given text on every call.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PushUtil {
	private final static String TAG = PushUtil.class.getSimpleName();

    /**
     * Application Name 을 알아내는 함수
     * @param context Application 컨텍스트
     */
    public static String getAppName(Context context) {
    	Logger.v(TAG, "getAppName()");
    	String appName = "";
		// Any failure, such as an unknown package, is logged, and the method returns "" instead of
		// throwing.
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			CharSequence applicationName = pm.getApplicationLabel(ai);
			appName = applicationName.toString();
	    } catch (Exception e) {
	    	Logger.e(TAG, e.toString(), e);
    	}
    	
    	Logger.v(TAG, "getAppName() returns : " + appName);
    	
    	return appName;
    }
    
    /**
     * 현재 어플리케이션이 포그라운드에 있는지 유무를 반환하는 함수
     * @param context Application 컨텍스트
     */
	public static boolean isForeground(Context context) {
		boolean bForeground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		final ApplicationInfo info = context.getApplicationInfo();
		// Matches on both process name and FOREGROUND importance. Every entry is checked, and a
		// single match is enough to return true. Lower importance levels, such as visible, count
		// as not in the foreground.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(info.processName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				bForeground = true;
				Logger.v(TAG, "bForeground = true");
			}
		}
		
		Logger.v(TAG, "isForeground() returns : " + bForeground);
		
		return bForeground;
	}

    /**
     * 현재 스크린이 온 상태인지 반환하는 함수
     * @param context Application 컨텍스트
     */
    public static boolean isScreenOn(@NonNull Context context) {
        boolean isScreenOn;

        // On API 20 and later, any display not in STATE_OFF counts as on, and that includes the
        // doze states. Older versions ask PowerManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                    break;
                }
            }

            isScreenOn = screenOn;
            Logger.v(TAG, "isScreenOn() returns : " + (isScreenOn ? "STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND" : "STATE_OFF"));
        } else {
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = powerManager.isScreenOn();
            Logger.v(TAG, "isScreenOn() returns : " + isScreenOn);
        }

        return isScreenOn;
    }

    /**
     * Returns the length in bytes, not characters, and 0 for null. For example, "abc" gives 3 and
     * "가" also gives 3.
     */
    public static int getByteOfUTF8Text(String text) {
        int count = 0;

        try {
            if (text != null) {
                count = text.getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.toString(), e);
        }

        Logger.v(TAG, "getByteOfUTF8Text() returns : " + count);

        return count;
    }

    public static String getDefaultPushLanguageCode() {
        // PushConfiguration uses this value when it is given an empty display language.
        return LocaleUtil.getLanguage();
    }
}

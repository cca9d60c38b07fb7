package com.milevo.mobill.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The type Network utils.
 */
public class NetworkUtils {
	private static String simCountryIso;

	private NetworkUtils() {
	}

	/**
	 * get country code from the SIM, else from the default locale, else return "ZZ"
	 */
	public static String getLocale(Context context) {
		// SIM country first, then the default locale's country, then "ZZ"; a longer code is cut to
		// its first two letters, e.g. "usa" gives "us".
		String locale = getSimCountry(context);
		if (ObjectUtils.isEmpty(locale)) {
			locale = Locale.getDefault().getCountry();
			if (ObjectUtils.isEmpty(locale)) {
				return "ZZ";
			}
		}

		if (locale.length() > 2) {
			return locale.substring(0, 2);
		}

		return locale;
	}

	/**
	 * Is network connected.
	 *
	 * @param context
	 *            the context
	 * @return true : network connection check, false : network not connected
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		}

		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null) {
			return false;
		}

		return ni.isConnected();
	}

	/**
	 * Is wifi connected.
	 * @param context
	 *            the context
	 * @return true : wifi connection check, false : wifi not connected
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		}

		// Looks at the Wi-Fi interface by type, whether or not it is the active network.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi == null) {
			return false;
		}

		return wifi.isConnected();
	}

	/**
	 * Get local ip address string.
	 *
	 * @return the string
	 */
	public static String getLocalIpAddress() {
		String ret = "N/A";
		try {
			// Scans every interface and keeps the last non-loopback address found, which may be
			// IPv6; "N/A" stays when none exists.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						ret = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			DebugLog.e(ex, "%s", ex.getMessage());
		}

		return ret;
	}

	private static String getSimCountry(Context context) {
		// Cached after the first call for the life of the process, so a SIM change later is not
		// seen. An empty string is cached too, so the locale fallback then applies every time.
		if (simCountryIso == null) {
			simCountryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		}

		return simCountryIso;
	}
}

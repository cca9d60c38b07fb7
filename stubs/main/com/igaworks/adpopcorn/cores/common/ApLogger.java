/*
 * Stand-in for the ad SDK's logger (outside code of an ad service, not rebuilt): prints each line as
 * "TAG: message" on the standard output.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

public class ApLogger {
	public static void log(Context context, String tag, String message, int level) {
		System.out.println(tag + ": " + message);
	}

	public static void logMessage(Context context, String tag, String message, int level) {
		log(context, tag, message, level);
	}

	public static void logWithStackTrace(Context context, String tag, StackTraceElement[] trace, String message, int level) {
		log(context, tag, trace[0].getMethodName() + ": " + message, level);
	}

	public static void logError(String message, Context context) {
		log(context, "IGAW_ERROR", message, 0);
	}
}

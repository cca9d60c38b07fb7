package com.milevo.mobill.util;

import android.util.Log;

import java.util.Locale;

/**
 * use android.util.Log wrapper
 */
public class DebugLog {
	/**
	 * Public and mutable, so any caller can change the tag for all later log lines.
	 */
	public static String sTagName = "DebugLog";
	/**
	 * Off by default; nothing is written until enableLog is called.
	 */
	private static boolean sEnabled = false;

	DebugLog() {
	}

	/**
	 * set log tag name
	 * 
	 * @param name
	 *            to print log tag name
	 */
	public static void setTag(String name) {
		sTagName = name;
	}

	/**
	 * check log print
	 * 
	 * @return true : enable log, false : disable log
	 */
	public static boolean isEnable() {
		return sEnabled;
	}

	/**
	 * set print log
	 */
	public static void enableLog() {
		sEnabled = true;
	}

	/**
	 * set not print log
	 */
	public static void disableLog() {
		sEnabled = false;
	}

	public static void d(String msg) {
		printLog(Log.DEBUG, msg, null);
	}

	public static void d(String msg, Object... args) {
		// Formatting runs even while logging is disabled, so a bad format string still throws.
		printLog(Log.DEBUG, String.format(msg, args), null);
	}

	public static void i(String msg) {
		printLog(Log.INFO, msg, null);
	}

	public static void i(String msg, Object... args) {
		printLog(Log.INFO, String.format(msg, args), null);
	}

	public static void e(Throwable tr, String msg, Object... args) {
		printLog(Log.ERROR, String.format(msg, args), tr);
	}

	public static void e(Throwable tr) {
		printLog(Log.ERROR, tr.getMessage(), tr);
	}

	/**
	 * print log
	 *
	 * @param priority
	 *            Log Level(VERBOSE, DEBUG, ...)
	 * @param msg
	 *            log message
	 * @param tr
	 *            error message
	 */
	public static void printLog(int priority, String msg, Throwable tr) {
		// Checked first so disabled logging skips the stack walk.
		if (!sEnabled) {
			return;
		}

		// Index 4 is the caller of d/i/e: getStackTrace, printLog and the wrapper sit above it.
		// Calling printLog directly shifts the frame by one.
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		if (traces != null) {
			try {
				if (tr != null) {
					msg = String.format(Locale.getDefault(), "%s(%s:%d)::%s::stackTrace:%s", traces[4].getMethodName(), traces[4].getFileName(), traces[4].getLineNumber(), msg,
							Log.getStackTraceString(tr));
				} else {
					msg = String.format(Locale.getDefault(), "%s(%s:%d)::%s", traces[4].getMethodName(), traces[4].getFileName(), traces[4].getLineNumber(), msg);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				msg = e.toString();
			}
		}

		Log.println(priority, sTagName, msg);
	}
}

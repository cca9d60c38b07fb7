/*
 * Static logging front end that sends each message to every Loggable registered under a name. A
 * single global threshold, sLevel, defaults to WARN and is passed to each sink's isLoggable, so
 * each sink decides how to apply it. A LogCat sink is registered under LOGCAT when the class
 * loads, and sinks can be added, replaced or removed by name. The v, d, i, w, e and wtf shortcuts
 * all end in the four-argument println.
 */
package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;

import java.util.HashMap;

public class Logger {

    /**
     * These values match android.util.Log's priority constants, so LogCat can pass them to
     * Log.println unchanged.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public static final String LOGCAT = "LogCat";

    /**
     * With the default WARN, calls to v, d and i print nothing through LogCat until setLogLevel
     * lowers the threshold.
     */
    private static int sLevel = WARN;

    /**
     * Keyed by sink name; because it is a HashMap, the order in which sinks receive a message is
     * not fixed.
     */
    private static HashMap<String, Loggable> sLogs = new HashMap<>();

    static {
        addLoggable(LOGCAT, new LogCat());
    }

    public static void setMessagePrefix(String name, String prefix) {
        // An unknown name is ignored, so the prefix is not kept for a sink registered later under
        // that name.
        if (sLogs.containsKey(name)) {
            Loggable log = sLogs.get(name);

            if (log != null) {
                log.setMessagePrefix(prefix);
            }
        }
    }

    public static int getLogLevel() {
        return sLevel;
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void addLoggable(String name, Loggable log) {
        // Registering under a name already in use replaces the previous sink.
        sLogs.put(name, log);
    }

    public static Loggable removeLoggable(String name) {
        return sLogs.remove(name);
    }

    public static void println(int priority, String tag, String msg, Throwable tr) {
        for (String key : sLogs.keySet()) {
            Loggable log = sLogs.get(key);

            if (log.isLoggable(sLevel, priority)) {
                String prefix = log.getMessagePrefix();
                // With prefix "SDK", msg "hi" becomes "[SDK] hi"; a null msg becomes "[SDK] null"
                // because of string concatenation, and with an empty prefix msg passes unchanged.
                String message = !TextUtils.isEmpty(prefix) ? "[" + prefix + "] " + msg : msg;
                log.println(priority, tag, message, tr);
            }
        }
    }

    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    /**
     * Logs only the throwable: msg is null, so LogCat prints just the stack trace when no prefix
     * is set.
     */
    public static void w(String tag, Throwable tr) {
        w(tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        println(ASSERT, tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    public static void wtf(String tag, Throwable tr) {
        wtf(tag, null, tr);
    }
}

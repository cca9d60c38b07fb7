/*
 * Loggable sink that writes to Android logcat through android.util.Log.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

public class LogCat implements Loggable {

    private String mMessagePrefix;

    @Override
    public String getMessagePrefix() {
        return mMessagePrefix;
    }

    @Override
    public void setMessagePrefix(String prefix) {
        mMessagePrefix = prefix;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // A null message with a throwable yields "\n" plus the stack trace, and both null yields
        // an empty line; no prefix is added here because Logger adds it.
        String result = "";

        if (msg != null) {
            result += msg;
        }

        if (tr != null) {
            result += "\n" + Log.getStackTraceString(tr);
        }

        Log.println(priority, tag, result);
    }

    @Override
    public boolean isLoggable(int level, int priority) {
        // For example, at level WARN (5) a DEBUG (3) call is dropped and an ERROR (6) call is
        // printed.
        return priority >= level;
    }
}

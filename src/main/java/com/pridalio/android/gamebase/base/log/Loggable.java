package com.pridalio.android.gamebase.base.log;

/**
 * A log sink that Logger hands each message to.
 */
public interface Loggable {
    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    void println(int priority, String tag, String msg, Throwable tr);

    /**
     * Two int arguments: keep level first and priority second.
     */
    boolean isLoggable(int level, int priority);
}

/*
 * The severities a log can carry, declared from DEBUG up to ERROR.
 */
package com.pridalio.android.iap.logger;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}

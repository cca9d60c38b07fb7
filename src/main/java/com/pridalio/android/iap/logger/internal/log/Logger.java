package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LogObject;

import java.util.Map;

/**
 * Takes a log with its extra fields and sends it on.
 */
public interface Logger {
    /**
     * Accepts any map keyed by String, with values of any type.
     */
    void log(LogObject log, Map<? extends String, ?> data);
}

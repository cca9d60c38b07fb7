package com.pridalio.android.iap.logger.internal.log;

import java.util.Collection;

/**
 * Receives each batch of logs that the receiver took from its queue.
 */
interface LogReceiverListener {
    /**
     * Receives a whole batch in one call, not one call per log.
     */
    void onCreateMessage(Collection<LogData> logs);
}

package com.pridalio.android.iap.logger.internal.api;

/**
 * The log collector's URL: the setting iap.collector.url (no host is named here).
 */
class CollectorRealUrl extends CollectorUrl {

    @Override
    String getApiBaseUrl() {
        // Read on every call, so a changed property takes effect right away.
        return System.getProperty("iap.collector.url", "");
    }
}

package com.pridalio.android.iap.api;

/**
 * The IAP server's environments.
 */
enum Environment2 {
    ALPHA, BETA, REAL, REAL_ACC;

    /**
     * The server's base URL: the setting iap.server.url (no host is named here).
     */
    String getBaseUrl() {
        // Every constant reads the same property, so all of them share one base URL.
        return System.getProperty("iap.server.url", "");
    }
}

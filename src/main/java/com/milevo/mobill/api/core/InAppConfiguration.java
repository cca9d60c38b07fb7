package com.milevo.mobill.api.core;

/**
 * The configuration that InAppConfigurationManager.initialize fills for the requesters.
 */
public class InAppConfiguration {
    /**
     * Package-level statics, written by InAppConfigurationManager; they are null or 0 before its
     * first initialize.
     */
    static InAppMarket inAppMarket;
    static long appId;

    /**
     * The billing server's base URL: the setting mobill.server.url (no host is named here).
     */
    static String getAPIHost() {
        return System.getProperty("mobill.server.url");
    }
}

package com.milevo.mobill.api.core;

/**
 * The IAP server phase.
 */
public enum InAppServer {
    /**
     * Only REAL counts as release in InAppConfigurationManager.isRelease.
     */
    ALPHA, BETA, REAL
}

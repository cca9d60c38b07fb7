package com.milevo.mobill.api.core;

/**
 * Gives the purchase implementation of one market.
 */
public interface AbstractInAppHandlerFactory {
    /**
     * May return one shared instance rather than a new one each call, as GoogleInAppHandlerFactory
     * does.
     */
    AbstractInAppPurchase createInstance();
}

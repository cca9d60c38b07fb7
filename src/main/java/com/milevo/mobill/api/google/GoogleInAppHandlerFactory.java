/*
 * Keeps one factory in a lazily loaded holder class. That factory holds a single purchase object
 * built on the shared Google requester, so every createInstance call returns the same object.
 */
package com.milevo.mobill.api.google;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * Gives the one {@link GoogleInAppPurchase}, which handles Google Play billing.
 */
public final class GoogleInAppHandlerFactory implements AbstractInAppHandlerFactory {

    /**
     * The JVM initializes the holder only on the first getInstance, and class initialization runs
     * once, so creation is lazy and thread-safe.
     */
    private static final class GoogleInAppHandlerFactoryHolder {
        public static final GoogleInAppHandlerFactory instance = new GoogleInAppHandlerFactory();
    }

    public static GoogleInAppHandlerFactory getInstance() {
        return GoogleInAppHandlerFactoryHolder.instance;
    }

    private final GoogleInAppPurchase handler = new GoogleInAppPurchase(GoogleInAppRequester.getInstance());

    private GoogleInAppHandlerFactory() {
    }

    @Override
    public AbstractInAppPurchase createInstance() {
        // No new object is made per call, so any state in the handler is shared by all purchases.
        return handler;
    }
}

package com.milevo.mobill.api.core;

import com.milevo.mobill.api.google.GoogleInAppHandlerFactory;
import com.milevo.mobill.api.local.LocalInAppHandlerFactory;
import com.milevo.mobill.api.ongate.OnGateInAppHandlerFactory;

/**
 * Wraps the configured market's purchase implementation in InternalInAppPurchase, which keeps the
 * local purchase log.
 */
class InAppFactoryManager {

    /**
     * Null when the configured market has no implementation here.
     */
    static InternalInAppPurchase getInstance() {
        AbstractInAppHandlerFactory factory;
        switch (InAppConfigurationManager.getInstance().getMarket()) {
            case GOOGLE:
                factory = GoogleInAppHandlerFactory.getInstance();
                break;
            case ONGATE:
                factory = OnGateInAppHandlerFactory.getInstance();
                break;
            case TEST:
                factory = LocalInAppHandlerFactory.getInstance();
                break;
            default:
                // ONESTORE has no case here, so it gets null.
                return null;
        }
        AbstractInAppPurchase purchase = factory.createInstance();
        // The wrapper and the market implementation share the market's own requester.
        InternalInAppPurchase internal = new InternalInAppPurchase(purchase.getRequester());
        internal.setInAppPurchase(purchase);
        return internal;
    }
}

package com.milevo.mobill.api.ongate;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * OnGate Billing을 Handling 하기 위한 {@link AbstractInAppPurchase}의 하위 Class인
 * {@link OnGateInAppPurchase} 를 제공하는 용도의 class.
 * @see AbstractInAppHandlerFactory
 */
public final class OnGateInAppHandlerFactory implements AbstractInAppHandlerFactory {

    /**
     * Holder idiom: the singleton is created lazily and thread-safely on first getInstance call.
     */
    private static final class GoogleInAppHandlerFactoryHolder {
        public static final OnGateInAppHandlerFactory instance = new OnGateInAppHandlerFactory();
    }

    public static final OnGateInAppHandlerFactory getInstance() {
        return GoogleInAppHandlerFactoryHolder.instance;
    }

    private OnGateInAppPurchase handler = null;

    private OnGateInAppHandlerFactory() {
        OnGateInAppRequester requester = OnGateInAppRequester.getInstance();

        // handler is always null at this point in the constructor, so one OnGateInAppPurchase is
        // built per factory.
        if (handler == null) {
            handler = new OnGateInAppPurchase(requester);
        }

    }

    /**
     * OnGate Billing을 Handling 하기 위한 {@link AbstractInAppPurchase}의 하위 Class 인
     * {@link OnGateInAppPurchase} 를 제공
     * @return OnGateInAppPurchase
     */
    @Override
    public AbstractInAppPurchase createInstance() {
        // Returns the same shared handler on every call, not a new instance.
        return handler;
    }
}

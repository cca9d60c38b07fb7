package com.milevo.mobill.api.local;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * LocalInAppHandler 생성 FactoryClass.
 */
public class LocalInAppHandlerFactory implements AbstractInAppHandlerFactory {
    /**
     * LocalInApp Handler Instance.
     */
    private LocalInAppPurchase handler;

    /**
     * Singleton 생성자.
     */
    private LocalInAppHandlerFactory() {
        // DEMO IN-APP Handler는 Place Holder Class.
        LocalInAppRequester requester = LocalInAppRequester.getInstance();

        // The holder builds this constructor only once, so exactly one handler exists.
        // createInstance returns that same object on every call.
        if (handler == null) {
            handler = new LocalInAppPurchase(requester);
        }
    }

    /**
     * LocalInAppHandlerFactory Singleton Instance를 반환한다.
     *
     * @return LocalInAppHandlerFactory Instance
     */
    public static LocalInAppHandlerFactory getInstance() {
        // The JVM creates the holder's instance lazily, on the first call here, and class
        // initialization makes it thread-safe without locks.
        return LocalInAppHandlerFactoryHolder.instance;
    }

    /*
     * LocalInApp Handler 생성 Method
     */
    @Override
    public AbstractInAppPurchase createInstance() {
        return handler;
    }

    /*
     * LocalInApp Handler Instance 생성을 위한 Singleton Holder Class.
     */
    private static final class LocalInAppHandlerFactoryHolder {
        public static final LocalInAppHandlerFactory instance;

        static {
            instance = new LocalInAppHandlerFactory();
        }
    }
}

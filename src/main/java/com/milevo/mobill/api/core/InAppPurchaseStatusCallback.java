package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.Payload;

/**
 * Moves a market's purchase flow to its next step; InternalInAppPurchase keeps the local purchase
 * log in step with it.
 */
public interface InAppPurchaseStatusCallback {
    void needsLaunchPurchaseFlow(Payload payload);

    void needsVerificationSignature(Payload payload, Object... objects);

    void needsConsumePurchase(Payload payload, Object... objects);

    void needsVerificationReceipt(Payload payload, Object... objects);

    void onInitializeInappHelper();

    /**
     * The log entry is named by its payment sequence alone, with no payload.
     */
    void needsDeletePurchaseLog(String paymentSeq);
}

/*
 * Pairs a purchase under construction with the flow result it received, so each reprocessed
 * purchase can be read next to its own outcome.
 */
package com.pridalio.android.iap;

/**
 * One reprocessed purchase with its own result.
 */
public class PurchaseResult {
    private final FlowResult result;
    private final PurchaseBuilder purchase;

    public PurchaseResult(FlowResult result, PurchaseBuilder purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public FlowResult getResult() {
        return result;
    }

    public PurchaseBuilder getPurchase() {
        return purchase;
    }
}

package com.milevo.mobill.api.model;

/**
 * The step a logged purchase has reached: paid in the store, or also consumed there.
 */
public enum PurchaseStatus {
    /**
     * CONSUMED means paid and then consumed, not consumed instead of paid.
     */
    PURCHASED, CONSUMED
}

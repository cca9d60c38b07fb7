/*
 * Holds what an inventory query returned, in two maps keyed by SKU. The package-private add
 * methods fill it, and the public getters read it.
 */
package com.milevo.mobill.api.google.service;

import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Play inventory query found: the SKU details asked for, and the purchases the user owns.
 */
public class Inventory {
    /**
     * Keyed by each details object's own SKU; adding details for a SKU that is already present
     * replaces the old entry.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * One purchase per SKU: if a second purchase has the same SKU, it replaces the first.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Returns null for a SKU that was never added; hasDetails tells that case apart.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the inventory unchanged; the
     * order follows the hash map's iteration.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

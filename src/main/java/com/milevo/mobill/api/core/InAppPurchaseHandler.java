/*
 * A market handler implements the purchase steps (helper setup, inventory query, launch, signature
 * check, consumption, receipt check), each step taking the purchase's Payload plus market-specific
 * objects. It also implements hooks for the purchase activity's lifecycle.
 */
package com.milevo.mobill.api.core;

import android.content.Intent;

import com.milevo.mobill.api.model.Payload;

/**
 * The steps of one market's purchase flow, and the purchase activity's lifecycle.
 */
public interface InAppPurchaseHandler {
    void initializeInappHelper();

    void queryInventory();

    void launchPurchaseFlow(Payload payload);

    void verifySignature(Payload payload, Object... objects);

    void consumePurchase(Payload payload, Object... objects);

    void verifyReceipt(Payload payload, Object... objects);

    void onResume();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}

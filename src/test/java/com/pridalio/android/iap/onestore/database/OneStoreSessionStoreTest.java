/*
 * Checks that the session store keeps one row per order id. Saving the same purchase twice leaves
 * a single row, the second save's values. Rows are found only by the matching user together with
 * the last argument (REAL versus ALPHA), and deleting by order id removes the row.
 */
package com.pridalio.android.iap.onestore.database;

import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OneStoreSessionStoreTest {

    @Test
    public void savesUpdatesFindsAndDeletesPurchasesByOrderThroughTheQueryBuilder() throws Exception {
        OneStoreSessionStore store = new OneStoreSessionStore(RuntimeEnvironment.getApplication());
        OneStorePurchase purchase = new OneStorePurchase(
                "{\"orderId\":\"order-1\",\"purchaseId\":\"p-1\",\"productId\":\"gem_100\"}", "signature");
        // The apostrophe makes the user name break any SQL that quotes values into the statement
        // text, so the round trip shows values go through the query builder.
        String user = "o'brien";

        store.savePurchase(purchase, user, "pay-1", "1000", "11", "token-1", "access-1", "REAL");
        // Same order id, new token: the test expects the row to be replaced, so one row with
        // token-2 is read back below.
        store.savePurchase(purchase, user, "pay-1", "1000", "11", "token-2", "access-1", "REAL");

        JSONArray rows = store.getPurchases(user, "REAL");
        assertEquals(1, rows.length());
        assertEquals("token-2", rows.getJSONObject(0).getString("purchaseToken"));
        assertEquals(purchase.getPurchaseData(), rows.getJSONObject(0).getString("purchaseData"));
        assertEquals(0, store.getPurchases(user, "ALPHA").length());
        assertEquals(0, store.getPurchases("other", "REAL").length());

        store.deletePurchase("order-1");
        assertEquals(0, store.getPurchases(user, "REAL").length());
    }
}

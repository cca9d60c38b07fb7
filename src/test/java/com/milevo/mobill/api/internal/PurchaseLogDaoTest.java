/*
 * Follows one purchase log through the DAO: it is saved twice as PURCHASED, marked CONSUMED, then
 * deleted, with lookups by status, item and user session at each step. The GG market id is
 * registered and the repository opened on the Robolectric application before the factory's DAO is
 * used.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.core.InAppMarket;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLogDaoTest {

    @Test
    public void keepsOneLogPerPaymentThroughItsStepsUntilDeleted() {
        NEIAP.registerMarketId("GG");
        RepositoryMaster.open(RuntimeEnvironment.getApplication());
        UserSession user = new UserSession(UserChannel.GF, "user-1");
        PurchaseLogDaoHelper dao = PurchaseLogDaoHelperFactory.createInstance();

        dao.insertOrUpdate(new PurchaseLog("pay-1", "gem_100", user, "receipt-1", "sig-1", PurchaseStatus.PURCHASED, 1000L));
        // A purchase that resumes saves its log again: still one log for the payment.
        dao.insertOrUpdate(new PurchaseLog("pay-1", "gem_100", user, "receipt-1", "sig-1", PurchaseStatus.PURCHASED, 1000L));

        // getListBy filters by status and session; a size of 1 shows the second save did not add a
        // row.
        List<PurchaseLog> purchased = dao.getListBy(PurchaseStatus.PURCHASED, user);
        assertEquals(1, purchased.size());
        assertEquals("receipt-1", purchased.get(0).getReceipt());
        // The market is expected to follow from the GG id registered above.
        assertEquals(InAppMarket.GOOGLE, purchased.get(0).getMarket());
        // Same channel but another user id finds nothing, so logs are separated by session.
        assertFalse(dao.hasElements("gem_100", new UserSession(UserChannel.GF, "user-2")));

        dao.update("pay-1", PurchaseStatus.CONSUMED);
        assertTrue(dao.getListBy(PurchaseStatus.PURCHASED, user).isEmpty());
        // After CONSUMED the log drops out of PURCHASED lookups, but getAll still returns it with
        // isConsumed set.
        assertTrue(dao.getAll("gem_100", user).get(0).isConsumed());

        dao.delete("pay-1");
        // Only delete removes the log itself.
        assertFalse(dao.hasElements("gem_100", user));
    }
}

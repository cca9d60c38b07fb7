/*
 * Package-private contract for the purchaseLog table. It adds lookups by market item id, user
 * session and purchase status, plus update and delete keyed by purchase signature, on top of
 * BaseDao's generic insertOrUpdate.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

interface PurchaseLogDao extends BaseDao<PurchaseLog> {
    String TABLE = "purchaseLog";

    boolean hasElement(final String marketItemId, final UserSession userSession);

    List<PurchaseLog> getAll(final String marketItemId, final UserSession userSession);

    List<PurchaseLog> getAllByMarketItemId(final String marketItemId);

    List<PurchaseLog> getListBy(PurchaseStatus currentStatus, final UserSession userSession);

    public void update(String signature, PurchaseStatus purchaseStatus);

    public void delete(String signature);
}

/*
 * Process-wide singleton facade over a PurchaseLogDao. setPurchaseLogDao, visible only inside this
 * package, must run before any other method, since each call forwards straight to the DAO. Only
 * getListBy alters a result, swapping a null list for an empty one.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.ArrayList;
import java.util.List;

public class PurchaseLogDaoHelper {
    private static final class PurchaseLogDaoHelperHolder {
        public static final PurchaseLogDaoHelper instance = new PurchaseLogDaoHelper();
    }

    private PurchaseLogDao purchaseLogDao;

    public static PurchaseLogDaoHelper getInstance() {
        return PurchaseLogDaoHelperHolder.instance;
    }

    void setPurchaseLogDao(PurchaseLogDao purchaseLogDao) {
        this.purchaseLogDao = purchaseLogDao;
    }

    public boolean hasElements(final String marketItemId, final UserSession userSession) {
        return purchaseLogDao.hasElement(marketItemId, userSession);
    }

    public List<PurchaseLog> getAll(final String marketItemId, final UserSession userSession) {
        return purchaseLogDao.getAll(marketItemId, userSession);
    }

    public List<PurchaseLog> getAllByMarketItemId(final String marketItemId) {
        return purchaseLogDao.getAllByMarketItemId(marketItemId);
    }

    /**
     * Callers can iterate the result without a null check, because a null from the DAO becomes a
     * new empty ArrayList while a non-null list is returned as is.
     */
    public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession userSession){
        List<PurchaseLog> logList = purchaseLogDao.getListBy(status, userSession);

        return logList == null ? new ArrayList<>() : logList;
    }

    /**
     * Returns whatever long the DAO reports for this single write; the list overload returns
     * nothing.
     */
    public long insertOrUpdate(PurchaseLog data) {
        return purchaseLogDao.insertOrUpdate(data);
    }

    public void insertOrUpdate(List<PurchaseLog> data) {
        purchaseLogDao.insertOrUpdate(data);
    }

    /**
     * Both update and delete select rows by purchase signature alone, not by market item id or
     * user session.
     */
    public void update(String signature, PurchaseStatus purchaseStatus){
        purchaseLogDao.update(signature, purchaseStatus);
    }

    public void delete(String signature){
        purchaseLogDao.delete(signature);
    }
}

package com.milevo.mobill.api.internal;

public class PurchaseLogDaoHelperFactory {

    /**
     * Every call gives the shared helper a new DAO.
     */
    public static PurchaseLogDaoHelper createInstance() {
        PurchaseLogDaoHelper daoHelper = PurchaseLogDaoHelper.getInstance();
        // Each call replaces the DAO of the one shared helper, for every holder of it.
        daoHelper.setPurchaseLogDao(new PurchaseLogDaoImpl());

        return daoHelper;
    }
}

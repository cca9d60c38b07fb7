/*
 * Builds a new SQLite-backed DAO and installs it into the shared helper singleton, replacing any
 * DAO set before.
 */
package com.milevo.mobill.api.internal;

public class ActiveSearchUnconsumeDaoHelperFactory {

    public static ActiveSearchUnconsumeDaoHelper createInstance() {
        ActiveSearchUnconsumeDao dao = new ActiveSearchUnconsumeDaoImpl();

        ActiveSearchUnconsumeDaoHelper daoHelper = ActiveSearchUnconsumeDaoHelper.getInstance();
        daoHelper.setDao(dao);

        return daoHelper;
    }
}

/*
 * Process-wide singleton that keeps a Y/N active flag per app id and user id. Every read and write
 * goes to a DAO that must be installed through setDao before any other call; otherwise the first
 * DAO access throws NullPointerException.
 */
package com.milevo.mobill.api.internal;

public class ActiveSearchUnconsumeDaoHelper {
    private static final String ACTIVE = "Y";
    private static final String NON_ACTIVE = "N";

    private static final class CodeDaoHelperHolder {
        public static final ActiveSearchUnconsumeDaoHelper instance = new ActiveSearchUnconsumeDaoHelper();
    }

    private ActiveSearchUnconsumeDao activeSearchUnconsumeDao;

    public void setDao(ActiveSearchUnconsumeDao activeSearchUnconsumeDao) {
        this.activeSearchUnconsumeDao = activeSearchUnconsumeDao;
    }

    public static ActiveSearchUnconsumeDaoHelper getInstance() {
        return CodeDaoHelperHolder.instance;
    }

    public void insert(long appId, String userId, String activeYn) {
        activeSearchUnconsumeDao.insert(appId, userId, activeYn);
    }

    /**
     * Reads the row first: with no stored flag it inserts one as "Y", otherwise it overwrites the
     * existing row's value.
     */
    public void updateActive(long appId, String userId){
        if (isNoDate(appId, userId))
            insert(appId, userId, ACTIVE);
        else
            activeSearchUnconsumeDao.update(appId, userId, ACTIVE);
    }

    public void updateNonActive(long appId, String userId){
        if (isNoDate(appId, userId))
            insert(appId, userId, NON_ACTIVE);
        else
            activeSearchUnconsumeDao.update(appId, userId, NON_ACTIVE);
    }

    /**
     * A missing row counts as active, so an app and user never recorded report true; only a stored
     * value other than "Y" gives false.
     */
    public boolean isActive(long appId, String userId) {
        String activeYn = activeSearchUnconsumeDao.getActiveYn(appId, userId);
        return activeYn == null || ACTIVE.equals(activeYn);
    }

    public boolean isNonActive(long appId, String userId){
        return !isActive(appId, userId);
    }

    private boolean isNoDate(long appId, String userId){
        return activeSearchUnconsumeDao.getActiveYn(appId, userId) == null;
    }
}

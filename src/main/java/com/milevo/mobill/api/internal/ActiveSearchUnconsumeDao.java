package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.ActiveSearchUnconsume;

/**
 * The active flag (Y/N) per app and user.
 */
interface ActiveSearchUnconsumeDao extends BaseDao<ActiveSearchUnconsume> {
    /**
     * The flag is passed as text, "Y" or "N", per app and user.
     */
    void insert(long appId, String userId, String activeYn);

    void update(long appId, String userId, String activeYn);

    String getActiveYn(long appId, String userId);
}

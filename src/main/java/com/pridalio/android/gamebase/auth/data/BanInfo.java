package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and how long the member is banned ("TEMPORARY" from beginDate to endDate, or "PERMANENT"),
 * with where to reach customer service.
 */
public class BanInfo extends ValueObject {
    public String userId;
    /**
     * Plain text; compare it with "TEMPORARY" or "PERMANENT" exactly.
     */
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    public BanInfo() {
    }
}

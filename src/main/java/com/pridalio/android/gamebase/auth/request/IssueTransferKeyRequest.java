/*
 * Builds the request that issues a transfer key for a user. The user id is required, and the wait
 * time is sent as the expiresIn parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public class IssueTransferKeyRequest extends AuthRequest {
    public IssueTransferKeyRequest(long transferWaitTime, String userId, String accessToken) {
        super("issueTransferKey", accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        putParameter("userId", userId);

        putParameter("expiresIn", transferWaitTime);
    }
}

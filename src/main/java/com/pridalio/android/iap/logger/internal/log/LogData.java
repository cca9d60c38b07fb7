/*
 * A LogObject holding one record's map, extended with project fields and with the batch index and
 * send time used during transfer. The Builder collects the source log, project key and version and
 * validates the key and version before construction. The constructor starts from the source log
 * and writes them under projectName and projectVersion. Extra fields are merged into the same map,
 * and size measures the map's string form for batch accounting.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.logger.LogObject;
import com.pridalio.android.iap.util.Validate;

import java.util.Map;

public class LogData extends LogObject {

    private LogData(@NonNull Builder builder) {
        super(builder.mLog);

        put("projectName", builder.mProjectKey);
        put("projectVersion", builder.mProjectVersion);
    }

    String getProjectKey() {
        return (String) get("projectName");
    }

    String getProjectVersion() {
        return (String) get("projectVersion");
    }

    void setCollectionData(@NonNull Map<? extends String, ?> collectionData) {
        putAll(collectionData);
    }

    int getBulkIndex() {
        // Call only after setBulkIndex, which BulkLog.add performs; the cast expects an Integer
        // stored under lncBulkIndex.
        return (Integer) get("lncBulkIndex");
    }

    public void setBulkIndex(int bulkIndex) {
        put("lncBulkIndex", bulkIndex);
    }

    long getSendTime() {
        // Call only after setSendTime, which LogTransfer triggers through BulkLog before each
        // send; the long is stored boxed as a Long.
        return (Long) get("sendTime");
    }

    public void setSendTime(long sendTime) {
        put("sendTime", sendTime);
    }

    public long size() {
        Map<String, Object> log = get();
        // Counts characters of the map's toString, not the bytes of the JSON actually sent.
        return log.toString().length();
    }

    public long sizeOfMap() {
        return toString().length();
    }

    @Override
    public String toString() {
        Map<String, Object> log = get();
        return log.toString();
    }

    public static class Builder {

        private LogObject mLog;
        private String mProjectKey;
        private String mProjectVersion;
        private String mUserId;

        public Builder(@NonNull LogObject log) {
            mLog = log;
        }

        public Builder setProjectKey(@NonNull String projectKey) {
            mProjectKey = projectKey;
            return this;
        }

        public Builder setProjectVersion(@NonNull String projectVersion) {
            mProjectVersion = projectVersion;
            return this;
        }

        public Builder setUserId(@Nullable String userId) {
            mUserId = userId;
            return this;
        }

        public LogData build() {
            // Both values are checked at build time through Validate before the record is created.
            Validate.notNullOrEmpty(mProjectKey, "Project key cannot be null or empty.");
            Validate.notNullOrEmpty(mProjectVersion, "Project version cannot be null or empty.");
            return new LogData(this);
        }
    }
}

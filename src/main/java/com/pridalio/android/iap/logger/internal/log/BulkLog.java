/*
 * Groups log records that are sent and stored together as one batch, identified by a random UUID
 * transaction id created at construction. Adding a record stamps it with its position in the batch
 * and adds its string length to a running size total. The send time can be stamped on every record
 * at once before transfer, and storage code can attach a file name.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class BulkLog {

    private String mTransactionId;
    private List<LogData> mLogs;
    private String mFileName;

    private long mSize;

    public BulkLog(@NonNull Collection<? extends LogData> logs) {
        mLogs = new ArrayList<>();
        mTransactionId = UUID.randomUUID().toString();

        add(logs);
    }

    public void add(@NonNull Collection<? extends LogData> logs) {
        for (LogData log : logs) {
            add(log);
        }
    }

    public void add(@NonNull LogData log) {
        if (mLogs == null) {
            mLogs = new ArrayList<>();
        }
        // The index is the list size before insertion, so records are numbered 0, 1, 2 in the
        // order added.
        log.setBulkIndex(mLogs.size());

        mLogs.add(log);
        // Running total of each record's map string length, as returned by LogData.size.
        mSize += log.size();
    }

    public Collection<LogData> gets() {
        return mLogs;
    }

    public int count() {
        if (mLogs == null) {
            return 0;
        }

        return mLogs.size();
    }

    public long size() {
        if (mLogs == null) {
            return 0;
        }

        return mSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(@NonNull String fileName) {
        mFileName = fileName;
    }

    public void setSendTime(long sendTime) {
        if (mLogs == null) {
            return;
        }

        for (LogData log : mLogs) {
            log.setSendTime(sendTime);
        }
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public String toString() {
        if (mLogs == null) {
            return null;
        }
        return mLogs.toString();
    }
}

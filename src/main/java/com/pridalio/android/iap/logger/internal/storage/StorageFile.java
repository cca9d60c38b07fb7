/*
 * Stands for one log file and mirrors its records in an in-memory BulkLog that is loaded when the
 * object is built. Each record written is appended to the file as one serialized object, with the
 * file opened and closed per record, and then added to the memory copy. read returns that copy
 * tagged with the file name, and the size and count getters report on it.
 */
package com.pridalio.android.iap.logger.internal.storage;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.logger.internal.log.BulkLog;
import com.pridalio.android.iap.logger.internal.log.LogData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 로그 파일 보관 처리
 */
class StorageFile {
    private final BulkLog mBulkLog;
    private final String mFileName;

    StorageFile(@NonNull String fileName) {
        mBulkLog = new BulkLog(readFromFile(fileName));
        mFileName = fileName;
    }

    void write(@NonNull BulkLog bulkLog) {
        write(bulkLog.gets());
    }

    void write(@NonNull Collection<LogData> logs) {
        for (LogData log : logs) {
            write(log);
        }
    }

    void write(@NonNull LogData log) {
        writeToFile(mFileName, log);
        // The record is added to memory even if writeToFile swallowed an IOException.
        mBulkLog.add(log);
    }

    BulkLog read() {
        mBulkLog.setFileName(mFileName);
        return mBulkLog;
    }

    String getFileName() {
        return mFileName;
    }

    long getLogSize() {
        return mBulkLog.size();
    }

    int getLogCount() {
        return mBulkLog.count();
    }

    private static Collection<LogData> readFromFile(@NonNull String fileName) {
        Collection<LogData> logs = new ArrayList<LogData>();

        ObjectInputFile object = null;
        try {
            object = new ObjectInputFile(fileName);
            LogData log;
            // Reading stops at a null object or at the first IOException or
            // ClassNotFoundException, both ignored, so an unreadable or damaged file yields only
            // the records read before that point, possibly none.
            while ((log = (LogData) object.readObject()) != null) {
                logs.add(log);
            }
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {

        } finally {
            if (object != null) {
                object.close();
            }
        }

        return logs;
    }

    private static void writeToFile(@NonNull String fileName, @NonNull LogData log) {
        ObjectOutputFile object = null;
        try {
            // Appendable mode keeps a single stream header at the start of the file across many
            // calls.
            object = new ObjectOutputFile(fileName, true);
            object.writeObject(log);
        } catch (IOException e) {

        } finally {
            if (object != null) {
                object.close();
            }
        }
    }

    public long getFileLength() {
        File file = new File(mFileName);
        if (!file.exists()) return 0L;

        return file.length();
    }
}

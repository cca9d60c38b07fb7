/*
 * Keeps batches of log records in files under one directory, with StorageFileManager tracking the
 * ordered file list. write appends a BulkLog to the newest file or starts a new one. read returns
 * the oldest file's records tagged with that file's name, and remove, given that same BulkLog,
 * deletes the file, so calling read then remove walks the files oldest first. All public methods
 * are synchronized on this instance.
 */
package com.pridalio.android.iap.logger.internal.storage;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.log.BulkLog;

import java.util.UUID;

/**
 * 로그 파일 보관 처리
 */
public class LogStorage {
    private final static String TAG = LogStorage.class.getSimpleName();

    private final static int MAX_FILE_COUNT = 100;
    private final static long MAX_FILE_LENGTH = 20 * 1024;
    private final static long MAX_LOG_SIZE = 2 * 1024 * 1024;
    private final String mPath;
    private final StorageFileManager mFileManager;

    public LogStorage(@NonNull String path) {
        LoggerDebug.d(TAG, "Storage path: " + path);

        // Keeps at most 100 files; adding one more drops the oldest.
        mFileManager = new StorageFileManager(path, MAX_FILE_COUNT);

        mPath = path;
    }

    public synchronized boolean contains(@NonNull BulkLog bulkLog) {
        String fileName = bulkLog.getFileName();
        return mFileManager.contains(fileName);
    }

    public synchronized void write(@NonNull BulkLog bulkLog) {
        // A BulkLog returned by read carries its file name, so writing it back again is skipped.
        if (contains(bulkLog)) return;

        StorageFile file = mFileManager.getLast();
        // Rolls to a new file when the current one is over 20480 bytes on disk, or when its
        // records plus the new ones would pass 2097152 in BulkLog.size units; for example,
        // 2,000,000 already stored plus 200,000 new gives 2,200,000, which starts a new file.
        if (file == null || file.getFileLength() > MAX_FILE_LENGTH || file.getLogSize() + bulkLog.size() > MAX_LOG_SIZE) {
            file = newStorageFile();
            mFileManager.add(file);
        }
        file.write(bulkLog);
    }

    public synchronized BulkLog read() {
        StorageFile file = mFileManager.getFirst();
        if (file == null) return null;
        return file.read();
    }

    public synchronized void remove(@NonNull BulkLog bulkLog) {
        String fileName = bulkLog.getFileName();
        // A BulkLog without a file name did not come from read, so there is no file to delete.
        if (fileName == null || fileName.isEmpty()) return;

        mFileManager.remove(bulkLog.getFileName());
    }

    private StorageFile newStorageFile() {
        String fileName = mPath + "/" + UUID.randomUUID().toString() + ".log";
        LoggerDebug.d(TAG, "Creates storage file: " + fileName);
        return new StorageFile(fileName);
    }
}

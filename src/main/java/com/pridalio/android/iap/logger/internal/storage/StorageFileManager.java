/*
 * Maintains the ordered list of log file paths, oldest first, and stores it as a serialized
 * ArrayList in a list file inside the storage directory, rewriting that file after each change. It
 * caches StorageFile objects for the first entry (the read side) and the last entry (the write
 * side). add and remove keep those caches and the files on disk in step with the list. I/O
 * failures while loading or saving the list are ignored, and an unreadable list starts out empty.
 */
package com.pridalio.android.iap.logger.internal.storage;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StorageFileManager {
    private static final String STORAGE_LIST_FILE_NAME = "toast_iap_log.lst";
    private final String mPath;

    private final ArrayList<String> mFileList;
    private StorageFile mFirstFile;
    private StorageFile mLastFile;
    private final int mMaxFileCount;

    StorageFileManager(@NonNull String path, int maxFileCount) {
        mPath = path;

        mFileList = readFileList();

        mMaxFileCount = maxFileCount;
    }

    private ArrayList<String> readFileList() {
        ArrayList<String> fileList = null;

        ObjectInputFile object = null;
        try {
            object = new ObjectInputFile(mPath + "/" + STORAGE_LIST_FILE_NAME);
            fileList = (ArrayList<String>) object.readObject();
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {

        } finally {
            if (object != null) {
                object.close();
            }
        }

        if (fileList == null) {
            fileList = new ArrayList<String>();
        }

        return fileList;
    }

    private void saveFileList() {
        File path = new File(mPath);
        // LogStorage adds a new file to the list before writing to it, so the directory may not
        // exist yet when the list is saved.
        if (!path.exists()) {
            path.mkdirs();
        }

        String filePath = mPath + "/" + STORAGE_LIST_FILE_NAME;

        ObjectOutputFile object = null;
        try {
            // Non-appendable mode overwrites the list file with the whole current list each time.
            object = new ObjectOutputFile(filePath, false);
            object.writeObject(mFileList);
        } catch (IOException e) {

        } finally {
            if (object != null) {
                object.close();
            }
        }
    }

    synchronized StorageFile getFirst() {
        if (mFirstFile != null) return mFirstFile;

        if (mFileList.isEmpty()) return null;

        String fileName = mFileList.get(0);
        // If the first entry is the cached write-side file, that cache is dropped so the same file
        // is not held by two StorageFile objects with separate memory copies; with a single entry,
        // getLast then returns null and the next write starts a new file.
        if (mLastFile != null) {
            if (fileName.equals(mLastFile.getFileName())) {
                mLastFile = null;
            }
        }

        mFirstFile = new StorageFile(fileName);
        return mFirstFile;
    }

    synchronized StorageFile getLast() {
        if (mLastFile != null) return mLastFile;

        if (mFileList.isEmpty()) return null;
        // With no cached last file and fewer than two entries, this returns null, so
        // LogStorage.write creates a new file rather than reopening the single listed one.
        if (mFileList.size() < 2) return null;

        String fileName = mFileList.get(mFileList.size() - 1);
        mLastFile = new StorageFile(fileName);
        return mLastFile;
    }

    synchronized void add(@NonNull StorageFile file) {
        String fileName = file.getFileName();
        // A duplicate name is ignored, and the cache and list file stay unchanged.
        if (mFileList.contains(fileName)) return;

        mFileList.add(fileName);
        // Evicts from the front; for example, with a limit of 100, the 101st add removes entry 0
        // and deletes its file.
        while (mFileList.size() > mMaxFileCount) {
            remove(mFileList.get(0));
        }

        // The newly added file becomes the write target that getLast returns.
        mLastFile = file;

        saveFileList();
    }

    synchronized void remove(@NonNull String fileName) {
        // Clears whichever cache refers to this file so neither one hands out a deleted file.
        if (mFirstFile != null) {
            if (fileName.equals(mFirstFile.getFileName())) {
                mFirstFile = null;
            }
        }

        if (mLastFile != null) {
            if (fileName.equals(mLastFile.getFileName())) {
                mLastFile = null;
            }
        }

        if (mFileList.contains(fileName)) {
            mFileList.remove(fileName);

            saveFileList();
        }

        // The file is deleted from disk even when its name was not in the list.
        File deleteFile = new File(fileName);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    synchronized boolean contains(@NonNull String fileName) {
        return mFileList.contains(fileName);
    }

    synchronized int getFileCount() {
        return mFileList.size();
    }

    synchronized long getFileSize() {
        long filesSize = 0L;
        // Entries are full paths, as LogStorage builds them, so they resolve without mPath.
        for (String fileName : mFileList) {
            File file = new File(fileName);
            if (file.exists()) {
                filesSize += file.length();
            }
        }

        return filesSize;
    }
}

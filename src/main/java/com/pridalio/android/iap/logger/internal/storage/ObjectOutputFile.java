/*
 * Opens a file for writing serialized objects. It either truncates the file and writes a fresh
 * stream header or, when appendable is set and the file exists, appends through
 * AppendableObjectOutputStream without a second header, so old and new objects read back as one
 * stream. close swallows IOException after printing its trace.
 */
package com.pridalio.android.iap.logger.internal.storage;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 로그 파일에 객체 쓰기를 처리하는 클래스
 */
public class ObjectOutputFile {
    private final ObjectOutputStream mObjectOutputStream;

    public ObjectOutputFile(@NonNull String fileName, boolean appendable) throws IOException {
        this(new File(fileName), appendable);
    }

    public ObjectOutputFile(@NonNull File file, boolean appendable) throws IOException {
        // A file that does not exist yet gets the normal header, even when appendable is
        // requested.
        if (appendable && file.exists()) {
            mObjectOutputStream = new AppendableObjectOutputStream(new FileOutputStream(file, true));
        } else {
            mObjectOutputStream = new ObjectOutputStream(new FileOutputStream(file, false));
        }
    }

    public void writeObject(Object object) throws IOException {
        mObjectOutputStream.writeObject(object);
    }

    public void close() {
        try {
            mObjectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

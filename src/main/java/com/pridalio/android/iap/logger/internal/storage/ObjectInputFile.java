package com.pridalio.android.iap.logger.internal.storage;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads back the objects that ObjectOutputFile wrote, appended parts included.
 */
public class ObjectInputFile {
    private final ObjectInputStream mObjectInputStream;

    public ObjectInputFile(String fileName) throws IOException {
        // The constructor reads the stream header, so an empty or foreign file fails here with an
        // IOException.
        mObjectInputStream = new ObjectInputStream(new FileInputStream(fileName));
    }

    /**
     * The next object, or null at the end of the file.
     */
    public Object readObject() throws IOException, ClassNotFoundException {
        try {
            return mObjectInputStream.readObject();
        } catch (EOFException e) {
            // The end of the file is reported as null, so a null written to the file cannot be
            // told apart from the end.
            return null;
        }
    }

    public void close() {
        try {
            mObjectInputStream.close();
        } catch (IOException e) {
            // A failed close is only printed and is never thrown.
            e.printStackTrace();
        }
    }
}

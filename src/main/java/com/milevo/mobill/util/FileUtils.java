package com.milevo.mobill.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * static 파일 기능 모음.
 **/
public class FileUtils {
    /**
     * The constant FILE_BUFFER_SIZE.
     */
    public static final int FILE_BUFFER_SIZE = 1024;
    /**
     * The constant DEFAULT_CHARSET.
     */
    public static final String DEFAULT_CHARSET = "utf-8";

    /**
     * Static helpers only.
     */
    private FileUtils() {
    }

    /**
     * Get json from file string.
     *
     * @param sourceClass the source class
     * @param path        the path
     * @return the string
     * @throws IOException the io exception
     */
    public static String getJsonFromFile(Class sourceClass, String path) throws IOException {
        // path resolves as a class resource; a missing resource gives a null stream and reading
        // then fails.
        InputStream is = sourceClass.getResourceAsStream(path);
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Reads in 1024-byte chunks into memory, so the whole resource is held at once before
        // decoding as UTF-8.
        byte[] buffer = new byte[FILE_BUFFER_SIZE];
        int length;
        try {
            while (-1 != (length = bis.read(buffer))) {
                baos.write(buffer, 0, length);
            }
        } finally {
            baos.close();
            bis.close();
        }
        return baos.toString(DEFAULT_CHARSET);
    }

    /**
     * Write file from json.
     *
     * @param className the class name
     * @param path      the path
     * @param json      the json
     * @throws IOException the io exception
     */
    public static void writeFileFromJson(Class className, String path, String json) throws IOException {
        // The file sits beside the class's own resource directory; getPath works only when that
        // location is a plain file system folder, not inside an archive.
        File file = new File(className.getResource("./").getPath() + path);
        // An existing file is overwritten, not appended to.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bos.write(json.getBytes(DEFAULT_CHARSET));
        bos.close();
    }

    /**
     * Write file from object.
     *
     * @param className the class name
     * @param path      the path
     * @param object    the object
     * @throws IOException the io exception
     */
    public static void writeFileFromObject(Class className, String path, Object object) throws IOException {
        File file = new File(className.getResource("./").getPath() + path);
        // Writes with Java serialization, so the object and everything it references must be
        // Serializable.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(object);
        oos.close();
    }

    /**
     * Gets object from file.
     *
     * @param <T>         the type parameter
     * @param sourceClass the source class
     * @param path        the path
     * @param returnClass the return class
     * @return the object from file
     * @throws IOException            the io exception
     * @throws ClassNotFoundException the class not found exception
     */
    public static <T> T getObjectFromFile(Class sourceClass, String path, Class<T> returnClass) throws IOException, ClassNotFoundException {
        // Reads what writeFileFromObject wrote, but from the class resource path rather than the
        // folder it wrote to.
        InputStream is = sourceClass.getResourceAsStream(path);
        ObjectInputStream ois = new ObjectInputStream(is);
        // returnClass is not checked; a wrong type surfaces as ClassCastException where the result
        // is used.
        @SuppressWarnings("unchecked") T object = (T) ois.readObject();
        return object;
    }
}

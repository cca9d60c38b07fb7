/*
 * Text helpers for the network code: Base64 as UTF-8, reading a stream to a string, closing
 * without throwing, and building URL query strings.
 */
package com.milevo.mobill.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CodecUtils {
    private CodecUtils() {
    }

    public static String encodeBase64(String value) {
        // NO_WRAP leaves out line breaks; for example "hi" becomes "aGk=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String value) {
        // Input that is not valid Base64 makes Base64.decode throw an IllegalArgumentException.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The stream's text as UTF-8; a null stream gives an empty string.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        // All the bytes are gathered first and decoded once at the end, so a multi-byte character
        // split across two 4096-byte reads is still decoded correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads until the end of the stream, but leaves the stream open; the caller closes it.
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A close failure is only logged, so cleanup in a finally block never hides the
                // first error.
                DebugLog.e(e);
            }
        }
    }

    /**
     * name=value pairs joined by '&', each URL-encoded as UTF-8.
     */
    public static String encodeURLParameters(Map<String, Object> parameters) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // The pairs come out in the map's iteration order, and an empty map gives "".
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // A null value becomes the text "null"; a value such as "a&b" is encoded to a%26b, so
            // it cannot split a pair.
            builder.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return builder.toString();
    }
}

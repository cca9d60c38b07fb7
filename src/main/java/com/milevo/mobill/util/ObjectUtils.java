/*
 * Checks whether a value is empty, whatever its type.
 */
package com.milevo.mobill.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * True for null, an empty string, collection, map or array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        // Whitespace counts as content, so " " is not empty.
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Array.getLength also reads primitive arrays, so new int[0] is empty; any other object,
        // such as 0, is not.
        return object.getClass().isArray() && Array.getLength(object) == 0;
    }
}

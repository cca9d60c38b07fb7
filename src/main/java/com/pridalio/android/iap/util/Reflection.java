package com.pridalio.android.iap.util;

public class Reflection {
    private Reflection() {
    }

    /**
     * A new object of the named class, made by its no-argument constructor.
     */
    public static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor; anything the constructor throws passes out
        // unchanged.
        return Class.forName(className).newInstance();
    }
}

package com.pridalio.android.gamebase.base;

/**
 * Thrown when a class that is loaded by name can't be found or created.
 */
public class ReflectionException extends Exception {
    /**
     * Checked, so each caller that loads a class by name must handle it.
     */
    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

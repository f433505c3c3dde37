package com.fensalor.xml.rpc.utils;

/**
 * Checks of conditions the code takes for granted; a failed check throws an unchecked exception.
 */
public class Debug {

    public static void assertion(boolean condition) {
        assertion(condition, "assertion failed");
    }

    public static void assertion(boolean condition, String message) {
        if (!condition)
            throw new IllegalStateException(message);
    }
}

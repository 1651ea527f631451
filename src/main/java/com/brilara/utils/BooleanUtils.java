/*
 * Reads a nullable Boolean without unboxing, so null gives false instead of a
 * NullPointerException.
 */
package com.brilara.utils;

public class BooleanUtils {

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}

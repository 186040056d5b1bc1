/*
 * A null-safe emptiness check for strings, and concatenation that writes a null part as null.
 */
package com.valnoria.nebi.helper;

public class HelperFunctions {

    public static boolean isStringEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}

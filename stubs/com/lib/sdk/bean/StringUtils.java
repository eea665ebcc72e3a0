package com.lib.sdk.bean;

/**
 * Stand-in for the device SDK's string helper.
 */
public class StringUtils {
    public static boolean isStringNULL(String s) {
        return s == null || s.isEmpty();
    }
}

package com.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device SDK's native entry point (FunSDK): keeps the integer attributes it is
 * given and returns texts untranslated.
 */
public class FunSDK {
    private static final Map<Integer, Integer> intAttrs = new HashMap<>();

    public static int SetFunIntAttr(int key, int value) {
        intAttrs.put(key, value);
        return 0;
    }

    /** The SDK's translation table: the stand-in has none, so the key is the text. */
    public static String TS(String key) {
        return key;
    }
}

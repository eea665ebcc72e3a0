package com.basic;

/**
 * Stand-in for the device SDK's general helper class G: the hex-to-number conversion it offers.
 */
public class G {
    /** "0x2A00" or "2A00" as a number; 0 for null or a text that is no hex number. */
    public static long getLongFromHex(String hex) {
        if (hex == null) {
            return 0;
        }
        String digits = hex.trim();
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
        }
        try {
            return Long.parseUnsignedLong(digits, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

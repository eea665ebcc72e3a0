package voice.encoder;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the sound-wave encoder's text step: base-128, each 7 bits of the input becoming one
 * character ('0' + value, so 0x30 to 0xAF), the last group padded with zero bits.
 */
public final class DataEncoder {
    private DataEncoder() {
    }

    public static String encodeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return encodeStringEx(bytes, bytes.length);
    }

    public static String encodeStringEx(byte[] data, int len) {
        StringBuilder out = new StringBuilder();
        int bits = 0, count = 0;
        for (int i = 0; i < len; i++) {
            bits = (bits << 8) | (data[i] & 0xFF);
            count += 8;
            while (count >= 7) {
                count -= 7;
                out.append((char) ('0' + ((bits >> count) & 0x7F)));
            }
        }
        if (count > 0) out.append((char) ('0' + ((bits << (7 - count)) & 0x7F)));
        return out.toString();
    }
}

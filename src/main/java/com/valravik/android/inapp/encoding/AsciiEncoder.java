package com.valravik.android.inapp.encoding;

import java.nio.charset.Charset;

/**
 * Builds the device token a developer pastes into the app profile to reach one device: the app
 * key and the device id, joined by ':', in the named encoding.
 */
public class AsciiEncoder {

    public static String encode(String appKey, String uuid, String encoding) {
        if (!"ASCII-85".equalsIgnoreCase(encoding)) {
            throw new IllegalArgumentException("Unsupported encoding: " + encoding);
        }
        return ascii85((appKey + ":" + uuid).getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Ascii85: each 4 bytes, read as a big-endian number, become 5 digits of base 85 written as
     * the characters '!' to 'u'; 4 zero bytes become 'z'. A last group of n < 4 bytes is padded
     * with zeros and written as its first n + 1 characters. "Man " gives "9jqo^".
     */
    static String ascii85(byte[] data) {
        StringBuilder out = new StringBuilder((data.length + 3) / 4 * 5);
        char[] group = new char[5];
        for (int i = 0; i < data.length; i += 4) {
            int n = Math.min(4, data.length - i);
            long word = 0;
            for (int j = 0; j < 4; j++) {
                word = (word << 8) | (j < n ? (data[i + j] & 0xFF) : 0);
            }
            if (n == 4 && word == 0) {
                out.append('z');
                continue;
            }
            for (int j = 4; j >= 0; j--) {
                group[j] = (char) ('!' + word % 85);
                word /= 85;
            }
            out.append(group, 0, n + 1);
        }
        return out.toString();
    }
}

package com.emoze.util;

/**
 * Base64 encoder (RFC 2045 alphabet, '=' padding, no line breaks) for the
 * registration URL and the sync login header.
 */
public final class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        int n = data.length;
        byte[] out = new byte[((n + 2) / 3) * 4];
        int o = 0;
        for (int i = 0; i < n; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < n ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < n ? data[i + 2] & 0xFF : 0;
            int bits = (b0 << 16) | (b1 << 8) | b2;
            out[o++] = (byte) ALPHABET[(bits >> 18) & 63];
            out[o++] = (byte) ALPHABET[(bits >> 12) & 63];
            out[o++] = i + 1 < n ? (byte) ALPHABET[(bits >> 6) & 63] : (byte) '=';
            out[o++] = i + 2 < n ? (byte) ALPHABET[bits & 63] : (byte) '=';
        }
        return out;
    }
}

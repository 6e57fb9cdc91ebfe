package com.emoze.util;

/**
 * Byte order helpers for the records and the wire protocol. The plain
 * readers and writers are little-endian (the server's native structs);
 * only the *BigEndian pair is in network order (HTTP frame lengths).
 * Every writer returns the number of bytes it wrote.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int writeInt(byte[] b, int v, int off) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
        return 4;
    }

    public static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8)
                | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    public static int writeIntBigEndian(byte[] b, int v, int off) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
        return 4;
    }

    public static int readIntBigEndian(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
                | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static int writeLong(byte[] b, long v, int off) {
        writeInt(b, (int) v, off);
        writeInt(b, (int) (v >>> 32), off + 4);
        return 8;
    }

    public static long readLong(byte[] b, int off) {
        return (readInt(b, off) & 0xFFFFFFFFL) | ((long) readInt(b, off + 4) << 32);
    }

    public static int writeShort(byte[] b, int v, int off) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        return 2;
    }

    public static short readShort(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8));
    }

    /** Reads byteCount bytes as characters, one character per byte. */
    public static String readChars(byte[] b, int off, int byteCount) {
        StringBuffer sb = new StringBuffer(byteCount);
        for (int i = 0; i < byteCount && off + i < b.length; i++) {
            sb.append((char) (b[off + i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] encodeBase64(byte[] d) {
        return Base64.encode(d);
    }
}

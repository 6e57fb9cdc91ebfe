// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

import java.io.ByteArrayOutputStream;

/**
 * Part of the stand-in for the emoze push/registration server: reader and writer for the
 * little-endian structs of the sync protocol (i32/i64/i16, strings as an i32 count of UTF-16
 * code units followed by the units).
 */
final class Bytes {

    /** The "none/unknown" id (a DWORD -1 widened to 64 bits). */
    static final long NONE = 0xFFFFFFFFL;

    private Bytes() {
    }

    /** Reads values from a region of a byte array. */
    static final class In {
        private final byte[] b;
        private int pos;
        private final int end;

        In(byte[] b) {
            this(b, 0, b.length);
        }

        In(byte[] b, int off, int end) {
            this.b = b;
            this.pos = off;
            this.end = end;
        }

        int remaining() {
            return end - pos;
        }

        private void need(int n) {
            if (n < 0 || pos + n > end) {
                throw new IllegalArgumentException("truncated data at " + pos);
            }
        }

        int u8() {
            need(1);
            return b[pos++] & 0xFF;
        }

        int i32() {
            need(4);
            int v = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
            pos += 4;
            return v;
        }

        int be32() {
            need(4);
            int v = (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
            pos += 4;
            return v;
        }

        long i64() {
            long lo = i32() & 0xFFFFFFFFL;
            long hi = i32() & 0xFFFFFFFFL;
            return lo | hi << 32;
        }

        String str() {
            int n = i32();
            if (n < 0 || n > remaining() / 2) {
                throw new IllegalArgumentException("bad string length " + n + " at " + (pos - 4));
            }
            char[] c = new char[n];
            for (int i = 0; i < n; i++) {
                c[i] = (char) ((b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8);
                pos += 2;
            }
            return new String(c);
        }

        byte[] raw(int n) {
            need(n);
            byte[] r = new byte[n];
            System.arraycopy(b, pos, r, 0, n);
            pos += n;
            return r;
        }

        /** A reader over the next n bytes; this reader moves past them. */
        In slice(int n) {
            need(n);
            In s = new In(b, pos, pos + n);
            pos += n;
            return s;
        }
    }

    /** Collects values into a growing byte array. */
    static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Out u8(int v) {
            buf.write(v);
            return this;
        }

        Out i16(int v) {
            buf.write(v);
            buf.write(v >> 8);
            return this;
        }

        Out i32(int v) {
            return i16(v).i16(v >> 16);
        }

        Out be32(int v) {
            buf.write(v >> 24);
            buf.write(v >> 16);
            buf.write(v >> 8);
            buf.write(v);
            return this;
        }

        Out i64(long v) {
            return i32((int) v).i32((int) (v >> 32));
        }

        Out str(String s) {
            if (s == null) {
                s = "";
            }
            i32(s.length());
            for (int i = 0; i < s.length(); i++) {
                i16(s.charAt(i));
            }
            return this;
        }

        Out raw(byte[] r) {
            buf.write(r, 0, r.length);
            return this;
        }

        int size() {
            return buf.size();
        }

        byte[] toArray() {
            return buf.toByteArray();
        }
    }
}

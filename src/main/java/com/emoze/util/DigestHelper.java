package com.emoze.util;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * The 16-byte digest of the sync login header: MD5 from BouncyCastle's
 * lightweight API.
 */
public final class DigestHelper {

    private final MD5Digest md5 = new MD5Digest();

    public void reset() {
        md5.reset();
    }

    public void update(byte[] in, int off, int len) {
        md5.update(in, off, len);
    }

    /** Writes the 16 digest bytes at out[off] and resets. */
    public int doFinal(byte[] out, int off) {
        return md5.doFinal(out, off);
    }

    /** MD5 of the given bytes. */
    static byte[] md5(byte[] data) {
        MD5Digest d = new MD5Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[16];
        d.doFinal(out, 0);
        return out;
    }
}

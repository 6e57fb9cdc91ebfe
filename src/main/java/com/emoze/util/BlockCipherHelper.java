package com.emoze.util;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.engines.AESLightEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The sync payload cipher: AES-128 in ECB mode without padding, key = MD5 of
 * the key string (UTF-8). Works in place on whole 16-byte blocks from an
 * offset to the end of the buffer; a trailing partial block is left as is.
 */
public final class BlockCipherHelper {

    private final AESLightEngine engine = new AESLightEngine();

    public void encrypt(String key, byte[] buf, int off) {
        process(true, key, buf, off);
    }

    public void decrypt(String key, byte[] buf, int off) {
        process(false, key, buf, off);
    }

    private void process(boolean encrypt, String key, byte[] buf, int off) {
        engine.init(encrypt, new KeyParameter(DigestHelper.md5(keyBytes(key))));
        int blocks = (buf.length - off) / 16;
        for (int i = 0; i < blocks; i++) {
            int p = off + i * 16;
            engine.processBlock(buf, p, buf, p);
        }
    }

    private static byte[] keyBytes(String key) {
        if (key == null) {
            key = "";
        }
        try {
            return key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key.getBytes();
        }
    }
}

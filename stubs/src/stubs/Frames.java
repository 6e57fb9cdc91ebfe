// Stand-in for the emoze push/registration server (runs beside the phone in tests; not part of the client).
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the emoze push/registration server: the HTTP body framing of a
 * sync exchange. A request is a login header (Base64 user name, salt, MD5 digest) followed by a
 * frame whose payload is AES-128/ECB (key = MD5 of the password's UTF-8 bytes) over
 * {@code i32 N, zlib(command stream of N bytes), zero padding}. The reply uses the same payload
 * inside a data frame (type 1), or is a status frame (type 2).
 */
final class Frames {

    /** The largest command stream accepted (inflated size). */
    private static final int MAX_STREAM = 16 << 20;

    private Frames() {
    }

    /** The parts of a sync request body. */
    static final class Request {
        String user;
        byte[] user64;
        byte[] salt;
        byte[] digest;
        byte[] sealed;
    }

    /** Splits a request body into its parts; throws IllegalArgumentException if malformed. */
    static Request parseRequest(byte[] body) {
        if (body.length < 5 || body[2] != 1) {
            throw new IllegalArgumentException("no login header");
        }
        int l = body[4] & 0xFF;
        int w = 41 + l;
        if (body.length < w + 20 || body[w + 1] != 1) {
            throw new IllegalArgumentException("no data frame");
        }
        Request r = new Request();
        r.user64 = Arrays.copyOfRange(body, 5, 5 + l);
        r.user = new String(Base64.getDecoder().decode(r.user64), StandardCharsets.UTF_8);
        r.salt = Arrays.copyOfRange(body, 5 + l, 21 + l);
        r.digest = Arrays.copyOfRange(body, 21 + l, 37 + l);
        Bytes.In frame = new Bytes.In(body, w + 4, w + 20);
        int frameLen = frame.be32();
        frame.raw(8);
        int e = frame.i32();
        if (e < 16 || e % 16 != 0 || frameLen != e + 12 || w + 20 + e > body.length) {
            throw new IllegalArgumentException("bad frame length " + e);
        }
        r.sealed = Arrays.copyOfRange(body, w + 20, w + 20 + e);
        return r;
    }

    /** True if the request's digest is MD5(B64(user) + salt + B64(password)). */
    static boolean digestMatches(Request r, String password) {
        byte[] expected = digest(r.user64, r.salt, password);
        return MessageDigest.isEqual(expected, r.digest);
    }

    private static byte[] digest(byte[] user64, byte[] salt, String password) {
        MessageDigest md = md5();
        md.update(user64);
        md.update(salt);
        md.update(Base64.getEncoder().encode(password.getBytes(StandardCharsets.UTF_8)));
        return md.digest();
    }

    /** Decrypts and inflates a sealed payload back to its command stream. */
    static byte[] open(byte[] sealed, String password) {
        byte[] plain = aes(Cipher.DECRYPT_MODE, password, sealed);
        int n = new Bytes.In(plain, 0, 4).i32();
        if (n < 0 || n > MAX_STREAM) {
            throw new IllegalArgumentException("bad stream size " + n);
        }
        Inflater inf = new Inflater();
        try {
            inf.setInput(plain, 4, plain.length - 4);
            byte[] out = new byte[n];
            int got = 0;
            while (got < n) {
                int k = inf.inflate(out, got, n - got);
                if (k == 0 && (inf.finished() || inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                got += k;
            }
            if (got != n) {
                throw new IllegalArgumentException("stream inflates to " + got + " bytes, not " + n);
            }
            return out;
        } catch (DataFormatException ex) {
            throw new IllegalArgumentException("bad zlib data: " + ex.getMessage());
        } finally {
            inf.end();
        }
    }

    /** Deflates and encrypts a command stream: i32 N, zlib data, 1..16 zero bytes, a multiple of 16. */
    static byte[] seal(byte[] stream, String password) {
        Deflater def = new Deflater();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        def.setInput(stream);
        def.finish();
        byte[] chunk = new byte[4096];
        while (!def.finished()) {
            int k = def.deflate(chunk);
            z.write(chunk, 0, k);
        }
        def.end();
        int zlen = z.size();
        int pad = 16 - (zlen + 4) % 16;
        byte[] plain = new Bytes.Out().i32(stream.length).raw(z.toByteArray()).raw(new byte[pad]).toArray();
        return aes(Cipher.ENCRYPT_MODE, password, plain);
    }

    /**
     * A data reply (type 1) carrying the given command stream and protocol version, no address.
     * The phone accepts only version 1 (anything else: "Incompatible application version").
     */
    static byte[] dataReply(byte[] stream, String password, int protocol) {
        byte[] sealed = seal(stream, password);
        Bytes.Out out = new Bytes.Out();
        out.u8(0).u8(1).u8(1).u8(0).be32(20 + sealed.length);
        out.u8(0).u8(1).u8(1).u8(0).be32(sealed.length + 12);
        out.i32(protocol).i32(0).i32(sealed.length).raw(sealed);
        return out.toArray();
    }

    /** A status reply (type 2): 0 peer connected, 1 peer disconnected, 4 authentication error. */
    static byte[] statusReply(int code) {
        return new byte[] {0, 2, 0, 0, (byte) code, 0, 0, 0};
    }

    private static byte[] aes(int mode, String password, byte[] data) {
        try {
            byte[] key = md5().digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("AES failed: " + ex.getMessage());
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

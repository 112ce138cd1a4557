/*
 * Encrypts an outgoing packet in one call and decrypts incoming data as a stream. Both directions
 * use createKey on a session string, so the two ends must pass the same string. Decryption does
 * not strip the zero padding that encrypt adds, so the reader sees the trailing zero bytes.
 */
package com.sina.free.sm.pro.support;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire cipher of the mail protocol: AES/ECB/NoPadding over the whole packet (and the tunnel stream).
 * Choice made here, and used the same by the mail-service stand-in: the AES-128 key is the MD5 digest of
 * the UTF-8 bytes of the session string; packets are padded with zero bytes to a multiple of 16.
 */
public class CipherUtil {
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";

    public static SecretKey createKey(String sessionKey) throws NoSuchAlgorithmException {
        // The 16-byte MD5 digest serves directly as an AES-128 key. Through String.valueOf, a null
        // session string is hashed as the text "null".
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(sessionKey).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static InputStream decryptStream(InputStream in, String sessionId) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, createKey(sessionId));
            // Security errors while the cipher is being set up surface here as IOException; later
            // errors come from reads on the returned stream.
            return new CipherInputStream(in, cipher);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static byte[] encrypt(byte[] data, String pass) {
        try {
            // Rounds the length up to a multiple of 16 with zero bytes, because NoPadding needs
            // whole blocks. For example, 20 bytes become 32, 16 stay 16, and 0 give an empty
            // result.
            byte[] padded = new byte[(data.length + 15) / 16 * 16];
            System.arraycopy(data, 0, padded, 0, data.length);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, createKey(pass));
            return cipher.doFinal(padded);
        } catch (GeneralSecurityException e) {
            // The exception is unchecked, so callers need no handling for a cipher setup failure.
            throw new IllegalStateException(e);
        }
    }
}

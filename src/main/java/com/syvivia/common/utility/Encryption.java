/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding through a single lazily
 * created instance. Each encryption draws a fresh 16-byte IV, puts it in front of the cipher text
 * and returns the whole as Base64 without line breaks. Decryption reads the same layout back.
 */
package com.syvivia.common.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC cipher of the stored settings. The random IV is stored in front of the cipher text and
 * the whole is kept as Base64.
 */
public class Encryption {
    private static Encryption instance;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private Encryption() {
        try {
            // The key is the first 16 bytes of a SHA-256 digest of a fixed string, so it is
            // AES-128 and is the same on every run, which keeps stored values readable across
            // launches.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.syvivia.common.settings".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            // Rethrown unchecked so the key field can stay final and GetInstance needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized Encryption GetInstance() {
        if (instance == null)
            instance = new Encryption();
        return instance;
    }

    /**
     * Null in gives null out, and so does any failure.
     */
    public String encryptOrNull(String text) {
        if (text == null)
            return null;
        try {
            // A new random IV per call means the same text encrypts to different output each time.
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text; for example, a 5-byte text pads to 16 cipher bytes,
            // so 32 bytes in all, which Base64 turns into 44 characters.
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null, or text that was not written by encryptOrNull, gives null.
     */
    public String decryptOrNull(String text) {
        if (text == null)
            return null;
        try {
            // Bad Base64, input shorter than 16 bytes, or a padding failure from foreign data all
            // throw into the catch below and give null.
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.tencent.common;

import android.util.Base64;

import com.tencent.viruskiller.scan.TeaCipher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text encryption for the reports: TeaCipher under a 16-byte key, the MD5 of the key text, with
 * the cipher bytes carried as Base64 text.
 */
public class CryptoUtils {

    public static String encrypt(byte[] plain, String key) {
        // MD5 always yields 16 bytes, the key length TeaCipher takes. A null cipher result gives
        // null text.
        byte[] cipher = new TeaCipher().encrypt(plain, teaKey(key));
        return cipher == null ? null : Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    /**
     * Returns the plain text (UTF-8), or "" when the text is no Base64 or fails to decrypt under
     * this key.
     */
    public static String decrypt(String cipherText, String key) {
        try {
            // Base64.decode throws IllegalArgumentException on text that is no Base64, caught
            // below.
            byte[] plain = new TeaCipher().decrypt(Base64.decode(cipherText, Base64.NO_WRAP), teaKey(key));
            // A null result means decryption failed under this key; it reads as "".
            return plain == null ? "" : new String(plain, "UTF-8");
        } catch (IllegalArgumentException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] teaKey(String key) {
        try {
            return MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required of every Java platform, so these only rethrow unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

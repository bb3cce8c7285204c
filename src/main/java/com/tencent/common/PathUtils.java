package com.tencent.common;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Path normalizing and MD5 hex strings.
 */
public class PathUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 of the bytes, or null when MD5 is not available.
     */
    public static String getMD5String(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking after the shift drops the sign bits of negative bytes: 0xF3 gives 'f'
                // then '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One form per folder, for use as a key: separators made '/', doubled ones joined, no
     * trailing '/'.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        // Repeat until none are left: one pass turns "///" into "//".
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        // length > 1 leaves the root "/" as it is; File.separator is "/" on Android.
        if (p.length() > 1 && p.endsWith(File.separator)) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}

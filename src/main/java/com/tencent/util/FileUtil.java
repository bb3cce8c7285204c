/*
 * Helpers that accept a null path: one reads a file's size, one deletes a file, and one copies a
 * directory tree. copyDirectory recurses into subfolders and hands each file to copyFile, which
 * streams bytes through an 8 KB buffer.
 */
package com.tencent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File size, delete and directory copy.
 */
public class FileUtil {

    /**
     * The length of the file, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A missing file and an empty file both give 0.
        return file.exists() ? file.length() : 0;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // False for a missing file as well as for a failed delete.
        return file.exists() && file.delete();
    }

    /**
     * Copies every file under src into dst, making the folders it needs; returns false when
     * any copy fails.
     */
    public static boolean copyDirectory(File src, File dst) {
        if (!src.isDirectory()) {
            return false;
        }
        if (!dst.exists() && !dst.mkdirs()) {
            return false;
        }
        boolean ok = true;
        File[] files = src.listFiles();
        // listFiles gives null when the folder cannot be listed, for example on an I/O error.
        if (files == null) {
            return false;
        }
        for (File f : files) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) {
                // The non-short-circuit &= keeps copying the remaining entries after one fails,
                // while the false result is still kept.
                ok &= copyDirectory(f, target);
            } else {
                ok &= copyFile(f, target);
            }
        }
        return ok;
    }

    private static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; a blocking file read into a non-empty buffer
            // otherwise returns at least one byte.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

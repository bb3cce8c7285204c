/*
 * Empties the application's cache directory recursively but keeps the directory itself. It does
 * nothing while the application context is null.
 */
package tcs;

import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

import java.io.File;

/**
 * Deletes the temporary files in the cache directory before the engine's process exits.
 */
public class Cleaner {

    public static void cleanUp() {
        if (QQSecureApplication.getContext() == null) {
            return;
        }
        delete(QQSecureApplication.getContext().getCacheDir(), false);
    }

    private static void delete(File file, boolean self) {
        // listFiles returns null for a plain file or an unreadable directory, so the recursion
        // stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}

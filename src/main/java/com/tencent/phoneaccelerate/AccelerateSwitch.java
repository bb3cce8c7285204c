package com.tencent.phoneaccelerate;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The stop-apps switch, kept in a file under external storage: while it is on, the accessibility
 * service force-stops the apps AccelerateManager opens; off, it leaves every window alone.
 */
public class AccelerateSwitch {

    public static final int MODE_OFF = 0;

    public static final int MODE_ON = 1;

    private static final String APP_DIR_NAME = "com.bass.securitypro";

    private static final String FILE_NAME = "accelerateswitch";

    private static String getDirPath() {
        // Ends in "/" so FILE_NAME can be appended directly.
        return Environment.getExternalStorageDirectory().getPath() + "/" + APP_DIR_NAME + "/";
    }

    /** Creates the directory and its parents when they do not exist yet. */
    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void writeSwitch(int mode) {
        ensureDir(getDirPath());
        try {
            // Opened with append false: the file is truncated, so a shorter value never leaves old
            // digits behind.
            FileOutputStream fout = new FileOutputStream(getDirPath() + FILE_NAME, false);
            fout.write(String.valueOf(mode).getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The mode last written; MODE_OFF when nothing was written or it cannot be read. */
    public static int readSwitch() {
        try {
            FileInputStream fin = new FileInputStream(getDirPath() + FILE_NAME);
            byte buffer[] = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
            // Trim drops surrounding whitespace. Text that is not a number throws and ends as
            // MODE_OFF below.
            return Integer.parseInt(new String(buffer, "UTF-8").trim());
        } catch (Exception e) {
            // A missing file or unreadable storage also lands here.
            return MODE_OFF;
        }
    }
}

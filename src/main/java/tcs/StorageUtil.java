/*
 * Fills a holder the caller supplies with the available and total byte counts of the partition
 * that holds the device's data directory, read through StatFs.
 */
package tcs;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the internal data partition.
 */
public class StorageUtil {

    public static class StorageInfo {
        public long availableSize;
        public long totalSize;
    }

    public static void getDataStorageInfo(StorageInfo info) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        info.availableSize = stat.getAvailableBytes();
        info.totalSize = stat.getTotalBytes();
    }
}

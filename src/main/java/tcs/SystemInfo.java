/*
 * Reports the platform API level the app is running on.
 */
package tcs;

import android.os.Build;

public class SystemInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}

/*
 * Looks up running processes through ActivityManager, either to test whether a name is among them
 * or to find the caller's own name by pid.
 */
package com.tencent.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process queries through ActivityManager.
 */
public class AppUtils {

    /**
     * Whether a process with this name is running.
     */
    public static boolean checkBackProgress(String processName, Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = getProcesses(context);
        // No list, whether from a missing service or a null answer, counts as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Exact, case-sensitive name match; entries without a name are skipped.
            if (info.processName != null && info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the calling process, or null when it is not listed.
     */
    public static String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = getProcesses(context);
        if (processes == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matched by pid rather than by name, since the name is what is sought.
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getProcesses(Context context) {
        // Both helpers rely on this returning null instead of throwing when the service is
        // unavailable.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? null : am.getRunningAppProcesses();
    }
}

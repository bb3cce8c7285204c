/*
 * Looks up the app's running processes through ActivityManager and kills every one whose name
 * matches the given name exactly.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Ends a process of this app by name.
 */
public class ProcessUtils {

    public static void killProcess(String processName) {
        Context context = QQSecureApplication.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // When the process list is unavailable, nothing is killed.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The name must match in full, including any ":fore" suffix.
            if (processName.equals(info.processName)) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }
}

/*
 * Stand-in for the crash-report SDK's Java/native crash reporter
 * (com.tencent.feedback.eup.CrashReport), which is not available here. It logs uncaught Java
 * exceptions instead of uploading them, then hands them on; native reporting is only noted.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";
    private static boolean installed;

    public static synchronized void initCrashReport(Context context, boolean isMainProcess) {
        Log.i(TAG, "crash report on, main process: " + isMainProcess);
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void initNativeCrashReport(Context context, String tombDir, boolean debug) {
        Log.i(TAG, "native crash report dir " + tombDir);
    }
}

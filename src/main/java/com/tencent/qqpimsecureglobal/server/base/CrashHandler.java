package com.tencent.qqpimsecureglobal.server.base;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.AppUtils;
import com.tencent.storage.SharedPrefStore;

/**
 * Catches uncaught exceptions of the host's process and shows RebootActivity, which restarts or
 * closes the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Two crashes closer than this mean a restart would only crash again.
     */
    private static final long CRASH_LOOP_MS = 60 * 1000L;

    /**
     * Kept so that initialize can tell whether another handler has replaced this one since.
     */
    private static CrashHandler installed;

    private static SharedPrefStore store() {
        return new SharedPrefStore("crash_handler");
    }

    /**
     * Installs the handler once per process. Returns 0 when it is in place, -1 when there is no
     * context yet to start the dialog with.
     */
    public static synchronized int initialize() {
        // Installs again if another default handler has taken over.
        if (installed != null && Thread.getDefaultUncaughtExceptionHandler() == installed) {
            return 0;
        }
        // Without a context, uncaughtException could not start RebootActivity, so nothing is
        // installed.
        if (QQSecureApplication.getContext() == null) {
            return -1;
        }
        installed = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(installed);
        return 0;
    }

    public static boolean isRebootEnabled() {
        SharedPrefStore store = store();
        long last = store.getLong("last_crash", 0L);
        long previous = store.getLong("previous_crash", 0L);
        // previous is 0 until a second crash is recorded. Example: crashes at 100000 and 130000 ms
        // are 30000 apart, under 60000, so no restart is offered.
        return previous == 0L || last - previous > CRASH_LOOP_MS;
    }

    /**
     * c.d is 0 when only the :fore process crashed; c.e is 1 for a VM error, where no restart is
     * offered.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        SharedPrefStore store = store();
        // The old last time must be copied before it is overwritten.
        store.putLong("previous_crash", store.getLong("last_crash", 0L), false);
        store.putLong("last_crash", System.currentTimeMillis(), true);
        Context context = QQSecureApplication.getContext();
        String processName = AppUtils.getProcessName(context);
        Intent intent = new Intent(context, RebootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("c.d", (processName != null && processName.endsWith(":fore")) ? 0 : 1);
        intent.putExtra("c.e", (ex instanceof Error) ? 1 : 0);
        context.startActivity(intent);
        // The process ends here, so any earlier default handler is never called.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

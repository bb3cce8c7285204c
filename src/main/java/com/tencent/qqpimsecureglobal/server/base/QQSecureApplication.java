package com.tencent.qqpimsecureglobal.server.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.common.AppContextHolder;

/**
 * Process-wide state of the plugin host. The Application object is WeSecure; this holds what
 * the host's components share, on the application context WeSecure publishes.
 */
public class QQSecureApplication {

    /**
     * Set once the host has been set up in this process (by its first provider or service), and
     * cleared when the process prepares to exit.
     */
    public static boolean initialized = false;

    /**
     * Cleared by init, set by prepareExit and setExitFlag.
     */
    private static boolean exitFlag = false;

    /**
     * Providers are created before the Application, so the context is published here if
     * WeSecure has not done it yet.
     */
    public static synchronized void init(Context context) {
        // The first context published wins; a later one does not replace it.
        if (AppContextHolder.mContext == null) {
            AppContextHolder.mContext = context;
        }
        // A fresh init undoes a prepareExit.
        exitFlag = false;
        initialized = true;
    }

    public static Context getContext() {
        return AppContextHolder.mContext;
    }

    public static boolean isDebug() {
        Context context = getContext();
        // False while no context has been published.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void enableComponent(Class<?> component) {
        setComponentState(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableReceiver(Class<?> receiver) {
        setComponentState(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes. The state
     * persists across restarts.
     */
    private static void setComponentState(Class<?> component, int state) {
        Context context = getContext();
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, component), state, PackageManager.DONT_KILL_APP);
    }

    /**
     * True while the host is on its way out (not restarting).
     */
    public static void setExitFlag(boolean exit) {
        exitFlag = exit;
    }

    /**
     * The process is about to be killed: later launches must set the host up again.
     */
    public static synchronized void prepareExit() {
        // Takes the same lock as init, so the two never interleave.
        exitFlag = true;
        initialized = false;
    }
}

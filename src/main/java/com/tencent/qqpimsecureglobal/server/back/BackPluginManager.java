package com.tencent.qqpimsecureglobal.server.back;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.pluginsdk.IPiInfo;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The plugin manager of the back process. Plugins come from the packages registered for their
 * ids; a plugin loads when its package is installed.
 */
public class BackPluginManager extends PluginManager {

    /**
     * Plugin id to package name. Guarded by `this`.
     */
    private final HashMap<Integer, String> packages = new HashMap<Integer, String>();
    private Locale locale;

    /**
     * Returns the number of registered plugins that could not be loaded (0: all loaded).
     */
    public int loadPlugins() {
        ArrayList<Integer> ids;
        synchronized (this) {
            // Copied under the lock so loading, which queries the package manager, runs without
            // holding it.
            ids = new ArrayList<Integer>(packages.keySet());
        }
        int failed = 0;
        for (int id : ids) {
            if (loadPlugin(id) == null) {
                failed++;
            }
        }
        return failed;
    }

    @Override
    public Object loadPlugin(int pluginId) {
        String pkg;
        synchronized (this) {
            pkg = packages.get(pluginId);
        }
        if (pkg == null) {
            // Ids with no registered package are left to the base class.
            return super.loadPlugin(pluginId);
        }
        try {
            // Throws when the package is not installed; that null counts as a failed load.
            QQSecureApplication.getContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return install(new IPiInfo(pluginId, pkg));
    }

    public synchronized boolean isPluginLoaded(int pluginId) {
        // An entry without pluginInfo does not count as loaded.
        PluginEntry entry = getPlugin(pluginId);
        return entry != null && entry.pluginInfo != null;
    }

    /**
     * Drops and loads each plugin again; returns the number that failed to load.
     */
    public int refreshPlugins(ArrayList<Integer> pluginIds) {
        int failed = 0;
        for (int id : pluginIds) {
            // Removed first so the load below installs afresh.
            removePlugin(id);
            if (loadPlugin(id) == null) {
                failed++;
            }
        }
        return failed;
    }

    public synchronized int addPluginPackages(HashMap<Integer, String> pluginPackages) {
        packages.putAll(pluginPackages);
        // Always 0; existing ids are overwritten with the new package.
        return 0;
    }

    public synchronized int removePluginPackages(HashMap<Integer, String> pluginPackages) {
        for (Map.Entry<Integer, String> e : pluginPackages.entrySet()) {
            // Removed only when the registered package still matches. Example: id 5 registered to
            // a.b, removal map {5: c.d} leaves it.
            if (e.getValue().equals(packages.get(e.getKey()))) {
                packages.remove(e.getKey());
                removePlugin(e.getKey());
            }
        }
        return 0;
    }

    /**
     * The language plugins show their texts in.
     */
    public synchronized void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Queues a command for plugin pluginId.
     */
    public int sendToPlugin(int pluginId, Bundle args) {
        // The reply bundle is discarded; only the return code reaches the caller.
        return callPlugin(-1, pluginId, 0, args, new Bundle());
    }
}

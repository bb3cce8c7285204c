package com.tencent.qqpimsecureglobal.server.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.tencent.common.AppUtils;
import com.tencent.pluginsdk.IPiInfo;
import com.tencent.pluginsdk.PluginCallbackShell;
import com.tencent.qqpimsecureglobal.server.back.BackPluginManager;
import com.tencent.qqpimsecureglobal.server.fore.ForePluginManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The plugins known to this process, by plugin id (the high 16 bits of a page id). Calls to a
 * plugin go through the callback it registered. The registry starts empty.
 */
public class PluginManager {

    /**
     * Returned both for an unknown id and for a known plugin with no callback.
     */
    public static final int ERR_NO_PLUGIN = -2;

    private static PluginManager instance;

    /**
     * Guarded by this. Entries are created on demand by install and setPluginCallback.
     */
    protected final HashMap<Integer, PluginEntry> entries = new HashMap<Integer, PluginEntry>();
    protected PluginCallbackShell hostCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The manager of this process: the fore one in the :fore process, the back one elsewhere.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            // A name ending in ":fore" picks the fore manager. Any other name, or a null one,
            // picks the back manager.
            String processName = AppUtils.getProcessName(QQSecureApplication.getContext());
            if (processName != null && processName.endsWith(":fore")) {
                instance = new ForePluginManager();
            } else {
                instance = new BackPluginManager();
            }
        }
        return instance;
    }

    /**
     * Sets the manager of this process unless one exists already.
     */
    protected static synchronized void setInstanceIfAbsent(PluginManager manager) {
        // The first manager set wins; later calls change nothing.
        if (instance == null) {
            instance = manager;
        }
    }

    public synchronized PluginEntry getPlugin(int pluginId) {
        return entries.get(pluginId);
    }

    public synchronized ArrayList<PluginEntry> getPlugins() {
        // A copy, so callers can iterate while plugins register.
        return new ArrayList<PluginEntry>(entries.values());
    }

    protected synchronized PluginEntry obtainEntry(int pluginId) {
        PluginEntry entry = entries.get(pluginId);
        if (entry == null) {
            entry = new PluginEntry(pluginId);
            entries.put(pluginId, entry);
        }
        return entry;
    }

    /**
     * Registers an installed plugin.
     */
    public PluginEntry install(IPiInfo info) {
        // Installing the same id again replaces the info but keeps the plugin and callback.
        PluginEntry entry = obtainEntry(info.id);
        entry.pluginInfo = info;
        return entry;
    }

    public synchronized PluginEntry removePlugin(int pluginId) {
        return entries.remove(pluginId);
    }

    /**
     * Returns the entry of a plugin known here, null for any other id.
     */
    public Object loadPlugin(int pluginId) {
        return getPlugin(pluginId);
    }

    /**
     * Calls plugin dest with in ("plugin.source.id" set to src). Mode 1 waits and fills out;
     * mode 0 queues the call. Returns 0, or ERR_NO_PLUGIN when dest has no callback.
     */
    public int callPlugin(int src, int dest, int mode, Bundle in, final Bundle out) {
        final PluginEntry entry = getPlugin(dest);
        if (entry == null || entry.callback == null) {
            return ERR_NO_PLUGIN;
        }
        // The caller's bundle is written to, not copied, so in carries "plugin.source.id"
        // afterwards.
        final Bundle args = (in != null) ? in : new Bundle();
        args.putInt("plugin.source.id", src);
        if (mode == 1) {
            // Mode 1 runs on the calling thread and may pass a null out. Any other mode queues
            // like 0.
            entry.callback.onCallback(args, out);
        } else {
            handler.post(new Runnable() {
                public void run() {
                    // Runs later on the main thread and reads entry.callback at that time, so a
                    // callback replaced in between gets the call.
                    entry.callback.onCallback(args, out != null ? out : new Bundle());
                }
            });
        }
        return 0;
    }

    /**
     * Registers the callback through which plugin dest is called.
     */
    public int setPluginCallback(int src, int dest, int mode, int action, PluginCallbackShell callback) {
        // Creates the entry for an unknown id, so a callback may arrive before install. src, mode
        // and action are not used here.
        PluginEntry entry = obtainEntry(dest);
        entry.callback = callback;
        return 0;
    }

    /**
     * Hands msg to plugin dest's callback under "callback.msg", with "callback.id".
     */
    public int sendCallbackMessage(int dest, int mode, int callbackId, Message msg) {
        Bundle in = new Bundle();
        in.putInt("callback.id", callbackId);
        in.putParcelable("callback.msg", msg);
        // The source is -1, and callPlugin's result is returned as is.
        return callPlugin(-1, dest, mode, in, new Bundle());
    }

    /**
     * The callback through which plugins reach the host.
     */
    public synchronized int setHostCallback(int mode, int timeout, PluginCallbackShell callback) {
        hostCallback = callback;
        return 0;
    }

    /**
     * For each id, whether the plugin is known here (key: the id as text).
     */
    public Parcelable getUploadState(ArrayList<Integer> pluginIds) {
        Bundle state = new Bundle();
        if (pluginIds != null) {
            for (Integer id : pluginIds) {
                // Example: ids [3, 7] with only 3 known give {"3": true, "7": false}.
                state.putBoolean(String.valueOf(id), getPlugin(id) != null);
            }
        }
        return state;
    }

    public synchronized void onDestroy() {
        // Plugins are destroyed under the lock, then the registry is emptied, callbacks included.
        for (PluginEntry entry : entries.values()) {
            if (entry.plugin != null) {
                entry.plugin.onDestroy();
            }
        }
        entries.clear();
        hostCallback = null;
    }
}

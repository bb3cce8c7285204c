package com.tencent.qqpimsecureglobal.server.back;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqpimsecureglobal.server.base.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Passes the host's events to the plugins that asked for them. A plugin asks for an event with
 * addTask(event, pluginId, mode); each event reaches it as a call with "todo" set to the event.
 */
public class PluginDispatcher {

    /**
     * Maps each event to the ids of the plugins that asked for it. A set, so a plugin added twice
     * still gets each event once. Guarded by this.
     */
    private final HashMap<Integer, HashSet<Integer>> tasks = new HashMap<Integer, HashSet<Integer>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * mode is not used here. Always returns 0, also when the plugin was already registered.
     */
    public synchronized int addTask(int event, int pluginId, int mode) {
        HashSet<Integer> plugins = tasks.get(event);
        if (plugins == null) {
            plugins = new HashSet<Integer>();
            tasks.put(event, plugins);
        }
        plugins.add(pluginId);
        return 0;
    }

    public synchronized int removeTask(int event, int pluginId, int mode) {
        HashSet<Integer> plugins = tasks.get(event);
        // Returns -1 when nobody asked for the event or this plugin had not. An emptied set stays
        // in the map.
        return (plugins != null && plugins.remove(pluginId)) ? 0 : -1;
    }

    /**
     * Delivers the event later, on the main thread.
     */
    public void sendEvent(final int event, final Bundle data) {
        handler.post(new Runnable() {
            public void run() {
                sendEventSync(event, data);
            }
        });
    }

    /**
     * Delivers the event now to each plugin that asked for it.
     */
    public void sendEventSync(int event, Bundle data) {
        ArrayList<Integer> plugins;
        synchronized (this) {
            HashSet<Integer> set = tasks.get(event);
            if (set == null) {
                return;
            }
            // The copy is taken under the lock so that callPlugin runs outside it, and plugins may
            // add or remove tasks while being called.
            plugins = new ArrayList<Integer>(set);
        }
        for (int pluginId : plugins) {
            Bundle args = (data != null) ? new Bundle(data) : new Bundle();
            args.putInt("todo", event);
            // Mode 1 calls plugins one after another on this thread. A plugin without a callback
            // is skipped.
            PluginManager.getInstance().callPlugin(-1, pluginId, 1, args, new Bundle());
        }
    }

    /**
     * A request from the fore process for plugin "p.id".
     */
    public void handleRequest(Bundle request) {
        if (request != null) {
            // A missing "p.id" gives -1, which normally makes callPlugin return ERR_NO_PLUGIN.
            // Mode 0 queues the call, and the request bundle itself is written to.
            PluginManager.getInstance().callPlugin(-1, request.getInt("p.id", -1), 0, request, new Bundle());
        }
    }
}

/*
 * Tracks which plugin ids were started through start, in one process-wide set guarded by the class
 * lock. A plugin's onDestroy is called only when stop removes an id that was tracked.
 */
package tcs;

import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;

import java.util.HashSet;

/**
 * The plugins started in this process.
 */
public class PluginRunner {

    private static final HashSet<Integer> running = new HashSet<Integer>();

    public static synchronized boolean isRunning(int pluginId) {
        return running.contains(pluginId);
    }

    public static synchronized boolean isEmpty() {
        return running.isEmpty();
    }

    /**
     * A plugin that cannot be loaded is not counted as running.
     */
    public static synchronized void start(int pluginId) {
        if (PluginManager.getInstance().loadPlugin(pluginId) != null) {
            running.add(pluginId);
        }
    }

    public static synchronized void stop(int pluginId) {
        // Stopping an id that was never started or is already stopped does nothing, so onDestroy
        // runs at most once per tracked start.
        if (running.remove(pluginId)) {
            PluginEntry entry = PluginManager.getInstance().getPlugin(pluginId);
            if (entry != null && entry.plugin != null) {
                entry.plugin.onDestroy();
            }
        }
    }
}

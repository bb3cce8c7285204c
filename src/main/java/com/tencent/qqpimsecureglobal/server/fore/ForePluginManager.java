package com.tencent.qqpimsecureglobal.server.fore;

import com.tencent.pluginsdk.IPiInfo;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;

import java.util.ArrayList;

/**
 * The plugin manager of the fore process.
 */
public class ForePluginManager extends PluginManager {

    /**
     * Makes a fore manager this process's plugin manager, if it is not one already.
     */
    public static synchronized void init() {
        if (!(getInstance() instanceof ForePluginManager)) {
            setInstance(new ForePluginManager());
        }
    }

    /**
     * Registers an installed plugin.
     */
    public PluginEntry install(IPiInfo info) {
        PluginEntry entry = obtainEntry(info.id);
        entry.pluginInfo = info;
        return entry;
    }

    /**
     * The installed plugins, to be loaded ahead of use.
     */
    public synchronized ArrayList<IPiInfo> getPreloadList() {
        ArrayList<IPiInfo> list = new ArrayList<IPiInfo>();
        for (PluginEntry entry : entries.values()) {
            if (entry.pluginInfo != null) {
                list.add(entry.pluginInfo);
            }
        }
        return list;
    }
}

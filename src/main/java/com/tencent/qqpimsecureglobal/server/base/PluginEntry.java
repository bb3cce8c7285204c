package com.tencent.qqpimsecureglobal.server.base;

import com.tencent.pluginsdk.BasePlugin;
import com.tencent.pluginsdk.IPiInfo;
import com.tencent.pluginsdk.PluginCallbackShell;

/**
 * One plugin known to the host: its id and info, the loaded plugin object (null until loaded)
 * and the callback calls for it go through.
 */
public class PluginEntry {

    public int id;
    public IPiInfo pluginInfo;
    /**
     * Only entries with a non-null plugin are destroyed by PluginManager.onDestroy.
     */
    public BasePlugin plugin;
    /**
     * Until this is set, calls to the plugin return ERR_NO_PLUGIN.
     */
    public PluginCallbackShell callback;

    public PluginEntry(int id) {
        this.id = id;
    }
}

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
	 * Makes a fore manager this process's plugin manager, unless it has one already.
	 */
	public static void init() {
		setInstanceIfAbsent(new ForePluginManager());
	}

	/**
	 * The installed plugins, to be loaded ahead of use.
	 */
	public synchronized ArrayList<IPiInfo> getPreloadList() {
		// A new list on each call, filled under this manager's lock, so callers may keep or change
		// it.
		ArrayList<IPiInfo> list = new ArrayList<IPiInfo>();
		for (PluginEntry entry : entries.values()) {
			// Entries with null pluginInfo are skipped, so the list can be shorter than the entry
			// count.
			if (entry.pluginInfo != null) {
				list.add(entry.pluginInfo);
			}
		}
		return list;
	}
}

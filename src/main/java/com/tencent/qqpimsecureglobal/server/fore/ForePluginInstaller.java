package com.tencent.qqpimsecureglobal.server.fore;

import com.tencent.pluginsdk.IPiInfo;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Installs plugins into the fore plugin manager and sorts out which changed.
 */
public class ForePluginInstaller {

	private static ForePluginInstaller instance;

	public static synchronized ForePluginInstaller getInstance() {
		if (instance == null) {
			instance = new ForePluginInstaller();
		}
		return instance;
	}

	/**
	 * Returns 0 once every core plugin is registered.
	 */
	public int initCorePlugins(HashMap<Integer, IPiInfo> infos) {
		// The fore manager is installed first, so getInstance() below returns it unless this
		// process already had a manager.
		ForePluginManager.init();
		PluginManager manager = PluginManager.getInstance();
		for (IPiInfo info : infos.values()) {
			manager.install(info);
		}
		// Always 0; install results are not checked.
		return 0;
	}

	/**
	 * changed holds the names of changed plugin files, which begin with the plugin id (for
	 * example "145.dat"). Each installed plugin among them goes to done, to be dropped here, and
	 * to toReload, to be loaded again by the back engine.
	 */
	public void checkChangedPlugins(ArrayList<String> changed, ArrayList<Integer> done,
			ArrayList<Integer> toReload) {
		if (changed == null) {
			return;
		}
		for (String name : changed) {
			// Takes the leading digits only: "145.dat" gives 145, and a name that does not start
			// with a digit is skipped.
			int end = 0;
			while (end < name.length() && Character.isDigit(name.charAt(end))) {
				end++;
			}
			if (end == 0) {
				continue;
			}
			int id = Integer.parseInt(name.substring(0, end));
			// Checking done means an id named by several files, or already in done from the
			// caller, is added only once to each list.
			if (PluginManager.getInstance().getPlugin(id) != null && !done.contains(id)) {
				done.add(id);
				toReload.add(id);
			}
		}
	}
}

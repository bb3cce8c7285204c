package com.tencent.qqpimsecureglobal.server.fore;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.qqpimsecureglobal.server.base.LaunchManager;
import com.tencent.qqpimsecureglobal.server.base.MeriActivity;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;

/**
 * State of the fore process: ready once the back engine has loaded its plugins; it passes
 * commands and events on to the fore plugins and closes the fore side on exit.
 */
public class ForegroundMonitor {

	public static boolean isGuideShowing = false;

	private static ForegroundMonitor instance;

	/**
	 * Volatile because they are set and read on different threads without a lock. isReady() needs
	 * ready and no stop() since the last prepare().
	 */
	private volatile boolean ready = false;
	private volatile boolean stopped = false;
	private long lastResumeTime;

	public static synchronized ForegroundMonitor getInstance() {
		if (instance == null) {
			instance = new ForegroundMonitor();
		}
		return instance;
	}

	public boolean isReady() {
		return ready && !stopped;
	}

	/**
	 * The back engine has loaded its plugins: the launch is ready, and a waiting guide or splash
	 * screen goes on to the main page.
	 */
	public void onBackLoaded() {
		// Set before the launch and the guide are told, so whatever they call sees it set.
		ready = true;
		LaunchManager.getInstance().setReady();
		MeriActivity guide = MeriActivity.getInstance();
		if (guide != null) {
			guide.onBackEngineLoadFinish();
		}
	}

	public void notifyResume() {
		lastResumeTime = SystemClock.elapsedRealtime();
	}

	public void onQuickLoadResumed() {
		notifyResume();
	}

	public void onJumpHandled() {
		notifyResume();
	}

	/**
	 * A command for plugin "p.id", given with its arguments.
	 */
	public void handleCommand(Bundle command) {
		if (command != null) {
			// Plugin id -1 when the bundle has no "p.id". The output bundle is new and is dropped
			// after the call.
			PluginManager.getInstance().callPlugin(-1, command.getInt("p.id", -1), 0, command, new Bundle());
		}
	}

	/**
	 * Tells every fore plugin about the event ("todo").
	 */
	public void sendEvent(int event, Bundle in, Bundle out) {
		for (PluginEntry entry : PluginManager.getInstance().getPlugins()) {
			if (entry.callback != null) {
				Bundle args = (in != null) ? new Bundle(in) : new Bundle();
				args.putInt("todo", event);
				entry.callback.onCallback(args, out != null ? out : new Bundle());
			}
		}
	}

	public void prepare() {
		stopped = false;
	}

	public void stop() {
		stopped = true;
		ready = false;
	}

	/**
	 * Closes every host screen and the fore service, which then ends the process.
	 */
	public void exit() {
		// Stopped first, so isReady() is already false while the screens close.
		stop();
		for (Activity a : ForegroundHelper.getActivities()) {
			a.finish();
		}
		ForeService.stopAndKillProcess();
	}
}

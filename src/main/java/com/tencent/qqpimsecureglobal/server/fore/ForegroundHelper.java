/*
 * Tracks the fore process's activities through weak references that onActivityCreate and
 * onActivityDestroy keep up to date, along with the activity marked current and the current
 * plugin. getActivity, isPageShowing and getForegroundId read these to find HostActivity pages by
 * page id. The intent helpers raise or open screens from the application context. The activity
 * list and the current activity are guarded by the class lock. getForegroundPackages instead asks
 * ActivityManager about the running processes.
 */
package com.tencent.qqpimsecureglobal.server.fore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.pluginsdk.IPiInfo;
import com.tencent.qqpimsecureglobal.server.base.HostActivity;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * What the fore process shows: its live screens, the one in front, and the plugin whose view is
 * current.
 */
public class ForegroundHelper {

	/**
	 * Page id of the main page (plugin 119, page 1).
	 */
	public static final int MAIN_PAGE_ID = 7798785;

	/**
	 * Weak references let destroyed activities be collected, and indexOf prunes the cleared
	 * entries.
	 */
	private static final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	private static WeakReference<Activity> currentActivity;
	private static IPiInfo currentPlugin;

	public static Context getContext() {
		return QQSecureApplication.getContext();
	}

	public static int getMainPageId() {
		return MAIN_PAGE_ID;
	}

	public static synchronized void onActivityCreate(Activity activity) {
		// The duplicate check keeps one entry per activity when its creation is reported twice.
		if (indexOf(activity) < 0) {
			activities.add(new WeakReference<Activity>(activity));
		}
	}

	public static synchronized void onActivityDestroy(Activity activity) {
		int i = indexOf(activity);
		if (i >= 0) {
			activities.remove(i);
		}
		// Clearing the current activity here stops getHostActivity from returning a destroyed
		// screen.
		if (currentActivity != null && currentActivity.get() == activity) {
			currentActivity = null;
		}
	}

	public static synchronized void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Drops the references of collected activities while looking.
	 */
	private static int indexOf(Activity activity) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		// The search runs after pruning, so the index it returns matches the list as it now stands
		// for remove(i).
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).get() == activity) {
				return i;
			}
		}
		return -1;
	}

	public static synchronized ArrayList<Activity> getActivities() {
		ArrayList<Activity> result = new ArrayList<Activity>();
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			// Finishing activities are left out, so callers of this copy never act on a screen
			// that is already closing.
			if (a != null && !a.isFinishing()) {
				result.add(a);
			}
		}
		return result;
	}

	public static void setCurrentPlugin(IPiInfo pluginInfo) {
		currentPlugin = pluginInfo;
	}

	/**
	 * The class loader of the current plugin's code, null while no plugin is current.
	 */
	public static ClassLoader getPluginClassLoader() {
		if (currentPlugin == null) {
			return null;
		}
		PluginEntry entry = PluginManager.getInstance().getPlugin(currentPlugin.id);
		return (entry != null && entry.plugin != null) ? entry.plugin.getClass().getClassLoader() : null;
	}

	/**
	 * The live page host showing this page id, or null.
	 */
	public static Activity getActivity(int pageId) {
		// Works on the copy from getActivities, so the page check runs without the class lock;
		// when two hosts show the same page, the first one in the list wins.
		for (Activity a : getActivities()) {
			if (a instanceof HostActivity && ((HostActivity) a).getPageId() == pageId) {
				return a;
			}
		}
		return null;
	}

	public static boolean isPageShowing() {
		for (Activity a : getActivities()) {
			if (a instanceof HostActivity) {
				return true;
			}
		}
		return false;
	}

	public static void bringToFront(int pageId) {
		Activity a = getActivity(pageId);
		if (a != null) {
			Intent intent = new Intent(getContext(), a.getClass());
			// NEW_TASK is needed because the start comes from the application context;
			// REORDER_TO_FRONT brings an existing instance of that class forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			getContext().startActivity(intent);
		}
	}

	/**
	 * The main page is the app's home screen.
	 */
	public static void showMainPage() {
		Intent intent = new Intent("com.tencent.ui.activity.HomeActivity");
		// Limiting the implicit intent to this package keeps another app that declares the same
		// action from receiving it.
		intent.setPackage(getContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public static synchronized Activity getHostActivity() {
		Activity a = currentActivity != null ? currentActivity.get() : null;
		// Null unless the current activity is a HostActivity that is not finishing;
		// getForegroundId turns that null into -1.
		return (a instanceof HostActivity && !a.isFinishing()) ? a : null;
	}

	public static int getForegroundId() {
		Activity a = getHostActivity();
		return a != null ? ((HostActivity) a).getPageId() : -1;
	}

	/**
	 * Packages of the processes the user currently sees.
	 */
	public static HashSet<String> getForegroundPackages() {
		HashSet<String> result = new HashSet<String>();
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only processes at foreground importance count; each one adds every package
				// running in it, and the set drops repeats.
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& info.pkgList != null) {
					for (String pkg : info.pkgList) {
						result.add(pkg);
					}
				}
			}
		}
		return result;
	}
}

/*
 * Builds the app lists of the accelerate pages from the package manager and the whitelist
 * database. Each list call first reads the whole whitelist through readWhiteList, which opens a
 * helper on the "whitelist" database, version 1, and closes it again. toStoppableItem then filters
 * each package against that map, dropping system apps, this app and whitelisted ones. Running apps
 * come from the running processes, installed apps from all installed applications, and the
 * whitelist list straight from the stored rows. Adding and removing entries open their own helper,
 * so the next list call sees the change.
 */
package com.tencent.phoneaccelerate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The apps the accelerate pages show: user-installed apps other than this one, split into the
 * whitelist (kept in the "whitelist" database) and the rest, which are the apps that can be
 * stopped.
 */
public class AppInfos {

    private static final String DB_NAME = "whitelist";

    private static final int DB_VERSION = 1;

    /**
     * Opens, reads and closes the database on every call, so no caller shares a cached copy; the
     * returned map keeps the order the rows were added.
     */
    private static Map<String, String> readWhiteList(Context context) {
        WhiteListDataBaseHelper helper = new WhiteListDataBaseHelper(context, DB_NAME, DB_VERSION);
        Map<String, String> entries = WhiteListDataBaseHelper.queryEntries(helper.getReadableDatabase());
        helper.close();
        return entries;
    }

    /** A user app that is neither this app nor whitelisted; null for any other package. */
    private static AppItem toStoppableItem(Context context, ApplicationInfo info,
            Map<String, String> whiteList) {
        // FLAG_SYSTEM is tested as a bit, so an updated system app, which keeps that bit, is
        // skipped as well.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || info.packageName.equals(context.getPackageName())
                || whiteList.containsKey(info.packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        return new AppItem(pm.getApplicationIcon(info), String.valueOf(pm.getApplicationLabel(info)),
                info.packageName);
    }

    public static List<AppItem> getRunningAppItems(Context context) {
        List<AppItem> items = new ArrayList<AppItem>();
        Map<String, String> whiteList = readWhiteList(context);
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One package can run in several processes and one process can list several packages; seen
        // keeps each package to one item, and as a list each check scans it.
        List<String> seen = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and an empty list is returned then.
        if (processes == null) {
            return items;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkgName : process.pkgList) {
                if (seen.contains(pkgName)) {
                    continue;
                }
                seen.add(pkgName);
                try {
                    // A package uninstalled since its process was listed throws
                    // NameNotFoundException and is simply left out.
                    AppItem item = toStoppableItem(context, pm.getApplicationInfo(pkgName, 0), whiteList);
                    if (item != null) {
                        items.add(item);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
            }
        }
        return items;
    }

    /**
     * Builds the full list, with icons and labels, only to count it.
     */
    public static int getRunningAppCount(Context context) {
        return getRunningAppItems(context).size();
    }

    public static List<AppItem> getInstalledAppItems(Context context) {
        List<AppItem> items = new ArrayList<AppItem>();
        Map<String, String> whiteList = readWhiteList(context);
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            AppItem item = toStoppableItem(context, info, whiteList);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<AppItem> getWhiteListAppItems(Context context) {
        List<AppItem> items = new ArrayList<AppItem>();
        PackageManager pm = context.getPackageManager();
        // Labels come from the stored rows, not the package manager, so a whitelisted app that has
        // since been uninstalled still shows with its saved label and the default activity icon.
        for (Map.Entry<String, String> entry : readWhiteList(context).entrySet()) {
            Drawable icon;
            try {
                icon = pm.getApplicationIcon(entry.getKey());
            } catch (PackageManager.NameNotFoundException e) {
                icon = pm.getDefaultActivityIcon();
            }
            items.add(new AppItem(icon, entry.getValue(), entry.getKey()));
        }
        return items;
    }

    public static int getWhiteListCount(Context context) {
        return readWhiteList(context).size();
    }

    /**
     * An existing row for the same package is replaced, so adding it twice updates the label and
     * keeps one entry, now last in the list order.
     */
    public static void addWhiteListItem(Context context, String pkgName, String name) {
        WhiteListDataBaseHelper helper = new WhiteListDataBaseHelper(context, DB_NAME, DB_VERSION);
        WhiteListDataBaseHelper.insertItem(helper.getWritableDatabase(), pkgName, name);
        helper.close();
    }

    public static void removeWhiteListItem(Context context, String pkgName) {
        WhiteListDataBaseHelper helper = new WhiteListDataBaseHelper(context, DB_NAME, DB_VERSION);
        WhiteListDataBaseHelper.deleteItem(helper.getWritableDatabase(), pkgName);
        helper.close();
    }
}

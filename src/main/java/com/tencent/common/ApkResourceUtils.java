package com.tencent.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Label and icon of an APK file that is not installed.
 */
public class ApkResourceUtils {

    /**
     * Index 0 holds the label (String), index 1 the icon (Drawable) when withIcon is set;
     * null when the archive cannot be read.
     */
    public static List<Object> loadLabelAndIcon(Context context, String apkPath, boolean withIcon) {
        PackageManager pm = context.getPackageManager();
        // Flags 0: only the basic package data is asked for; null means the file could not be
        // parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // The archive's resources are only found once the paths point at the file.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        List<Object> result = new ArrayList<Object>();
        CharSequence label = pm.getApplicationLabel(appInfo);
        // The label slot is always added, even as null, so the icon stays at index 1.
        result.add(label != null ? label.toString() : null);
        if (withIcon) {
            result.add(pm.getApplicationIcon(appInfo));
        }
        return result;
    }
}

package com.tencent.phoneaccelerate;

import android.graphics.drawable.Drawable;

/**
 * One app as the accelerate pages list it: icon, label and package name.
 */
public class AppItem {

    private Drawable iconDrawable;

    private String softName;

    private String packageName;

    /**
     * Stores the values as given; none is checked for null.
     */
    public AppItem(Drawable icon, String name, String pkgName) {
        iconDrawable = icon;
        softName = name;
        packageName = pkgName;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getSoftName() {
        return softName;
    }

    public String getPackageName() {
        return packageName;
    }
}

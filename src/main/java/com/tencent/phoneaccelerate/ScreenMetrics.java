package com.tencent.phoneaccelerate;

import android.content.Context;

/**
 * Screen size in pixels, for the full-screen overlays.
 */
public class ScreenMetrics {

    public static int getWidth(Context context) {
        // Read on every call, so the current orientation counts.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

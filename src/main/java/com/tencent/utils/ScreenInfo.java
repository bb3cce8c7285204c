package com.tencent.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp, read from the display metrics when the class loads, and the
 * screen classes the layouts size themselves by.
 */
public class ScreenInfo {

    public static int screenWidth;
    public static int screenHeight;
    public static float screenWidthDp;
    public static float screenHeightDp;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The width is the short side whatever the orientation at load. These values are never
        // updated afterwards.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        // Example: 1080x1920 pixels at density 3.0 give 360x640 dp.
        screenWidthDp = screenWidth / dm.density;
        screenHeightDp = screenHeight / dm.density;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is 0 before the window is laid out or when no status bar shows; then the
        // system dimension is used, or 0.
        if (frame.top > 0) {
            return frame.top;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A tablet: the shorter side is at least 600dp. */
    public static boolean isTablet() {
        return screenWidthDp >= 600;
    }

    /** A narrow phone: under 360dp wide. */
    public static boolean isSmallScreen() {
        return !isTablet() && screenWidthDp < 360;
    }

    /** A phone at least 3:2 tall. */
    public static boolean isMediumScreen() {
        return !isTablet() && (float) screenHeight / screenWidth >= 1.5f;
    }

    /** A phone at least 16:9 tall and 360dp wide. */
    public static boolean isWideScreen() {
        // The threshold is 16/9 - 0.01, about 1.768. So 1080x1920 (1.778) passes, and so does
        // 720x1274 (1.769).
        return !isTablet() && !isSmallScreen() && (float) screenHeight / screenWidth >= 16.0f / 9.0f - 0.01f;
    }
}

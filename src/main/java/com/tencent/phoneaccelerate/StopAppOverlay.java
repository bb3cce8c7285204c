/*
 * Adds one full-screen TextView as a system window over every app and removes it again. Both
 * static fields hold that one view and the window manager it was added to, so show and hide work
 * as a pair, and a second show while the view is up does nothing.
 */
package com.tencent.phoneaccelerate;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

/**
 * The full-screen cover shown over the settings screens while apps are being stopped.
 */
public class StopAppOverlay {

    private static TextView overlayView = null;

    private static WindowManager windowManager = null;

    public static void show(Context context) {
        if (overlayView != null) {
            return;
        }
        // The view and window manager take the application context, so the static fields hold no
        // activity.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        overlayView = new TextView(appContext);
        overlayView.setText(R.string.accelerate_stopping_apps);
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setTextColor(appContext.getResources().getColor(R.color.accelerate_overlay_text));
        overlayView.setBackgroundColor(appContext.getResources().getColor(R.color.accelerate_overlay_bg));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_PHONE draws above other apps and needs the overlay permission; FLAG_NOT_FOCUSABLE
        // leaves key input to the windows below.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The size is taken once at show time, so a rotation while shown keeps the old size.
        params.width = ScreenMetrics.getWidth(appContext);
        params.height = ScreenMetrics.getHeight(appContext);
        windowManager.addView(overlayView, params);
    }

    public static void hide() {
        if (overlayView != null) {
            // windowManager stays set after removal; the next show replaces it.
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }
}

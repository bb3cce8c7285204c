package com.tencent.phoneaccelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while apps are being stopped: the Home or Recents key cancels the stopping and
 * removes the overlay.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String KEY_REASON = "reason";

    private static final String REASON_HOME_KEY = "homekey";

    private static final String REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without this extra, or with any other reason, are ignored.
        String reason = intent.getStringExtra(KEY_REASON);
        if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
            // The stopping is cancelled before the cover is removed.
            AccelerateManager.getInstance(context).cancel();
            StopAppOverlay.hide();
        }
    }
}

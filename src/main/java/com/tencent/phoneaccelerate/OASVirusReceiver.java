package com.tencent.phoneaccelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while apps are being stopped: when an installed app is found to be a threat, the
 * stopping is cancelled and the overlay removed so that the threat screen can be seen.
 */
public class OASVirusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast reaching this receiver cancels; the intent's contents are not read.
        AccelerateManager.getInstance(context).cancel();
        StopAppOverlay.hide();
    }
}

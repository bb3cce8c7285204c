package com.tencent.qqpimsecureglobal.server.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.ui.notification.NetworkNotifier;

/**
 * Forwards every received broadcast, whatever its action, to NetworkNotifier.
 */
public class NetworkChanged extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        NetworkNotifier.refreshConnectNotification(context);
    }
}

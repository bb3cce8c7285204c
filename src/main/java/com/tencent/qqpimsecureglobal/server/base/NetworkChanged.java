package com.tencent.qqpimsecureglobal.server.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast, whatever its action, to NetworkStateManager.
 */
public class NetworkChanged extends BroadcastReceiver
{
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        NetworkStateManager.onNetworkChanged(paramContext);
    }
}

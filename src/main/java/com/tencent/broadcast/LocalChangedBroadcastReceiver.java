/*
 * Receives a broadcast and, whatever its action or extras, has NetworkNotifier rebuild the
 * connection notification for the given context.
 */
package com.tencent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.ui.notification.NetworkNotifier;

public class LocalChangedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		NetworkNotifier.refreshConnectNotification(aContext);
	}
}

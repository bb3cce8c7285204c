/*
 * Relays a network-status broadcast to the working notification by reading the NetWorkStatus
 * boolean extra, which defaults to false when absent, and passing it to NetworkNotifier.
 */
package com.tencent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.ui.notification.NetworkNotifier;

public class NetWorkExceptionBroadcastReceiver extends BroadcastReceiver {

	private String NETWORK_STATUS = "NetWorkStatus";

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		boolean isNetWorkEnable = aIntent.getBooleanExtra(NETWORK_STATUS, false);
		NetworkNotifier.updateWorkingNotification(aContext, isNetWorkEnable);
	}
}

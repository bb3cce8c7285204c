/*
 * Reacts to screen broadcasts: screen-off is passed to a new ScreenStateHandler, while screen-on
 * first launches the service, then triggers a usage report, then notifies the handler. register
 * and unregister check a flag first, so a second call to either one does nothing.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.qqpimsecureglobal.service.ServiceHelper;
import com.tencent.qqpimsecureglobal.service.ServiceLauncher;

import tcs.ScreenStateHandler;

public class ScreenEventReceiver extends BroadcastReceiver {
	private String Tag = "ScreenEventReceiver";
	private boolean registered;

	@Override
	public void onReceive(Context context, Intent intent) {
		ScreenStateHandler ssh = new ScreenStateHandler();
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			String logTag = Tag;

			ssh.onScreenOff();

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			String logTag = Tag;

			ServiceLauncher.getInstance().launchService();

			ServiceHelper.getInstance().triggerUsageReport();

			ssh.onScreenOn();
		}
	}

	public void register(Context context) {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// Uses the largest filter priority, so this receiver ranks first among receivers of
			// these two actions.
			filter.setPriority(Integer.MAX_VALUE);
			context.registerReceiver(this, filter);
			registered = true;

		}
	}

	public void unregister(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}

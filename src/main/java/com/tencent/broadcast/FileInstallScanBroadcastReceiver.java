/*
 * Schedules or cancels one delayed file-install scan according to the "timer_action" extra; a
 * start replaces any pending scan, and a stop cancels it.
 */
package com.tencent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.ui.scan.FileInstallScanner;

import java.util.Timer;
import java.util.TimerTask;

// 安装程序扫描定时器广播接收器
public class FileInstallScanBroadcastReceiver extends BroadcastReceiver {

	private Context mContext;
	
	/**
	 * Static so that a later broadcast, handled by a new receiver instance, can cancel the timer
	 * an earlier one started.
	 */
	private static Timer scanTimer = null;
	private static TimerTask scanTask = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String timerAction = intent.getStringExtra("timer_action");

		if ("start_timer".equals(timerAction)) {
			// Cancelling first makes repeated starts restart the delay rather than queue several
			// scans.
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
			}
			if (scanTask != null) {
				scanTask.cancel();
				scanTask = null;
			}

			scanTimer = new Timer();
			scanTask = new TimerTask() {
				@Override
				public void run() {
					FileInstallScanner.startScan(mContext, false);
				}
			};
			// 40 秒后执行扫描
			scanTimer.schedule(scanTask, 40000);
		}
		else if ("stop_timer".equals(timerAction)) {
			// Does nothing when no scan is pending.
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
			}
			if (scanTask != null) {
				scanTask.cancel();
				scanTask = null;
			}
		}
	}
}

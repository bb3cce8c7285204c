/*
 * Broadcast receiver that ignores the intent's contents and, on every broadcast it gets, has the
 * shared TaskMonitor instance check its tasks.
 */
package com.tencent.qqpimsecureglobal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 触发监测任务的广播接收器
 *
 */
public class TaskMonitorReceiver extends BroadcastReceiver {
	
	public TaskMonitorReceiver() {
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskMonitor.getInstance().checkTasks();
    }
}

/*
 * Background service that queues integer flags from "action_qqsecure_tips" intents and forwards
 * them one at a time to plugin 115 through BackPluginManager. All queue work runs in message 1 of
 * the static mHandler, which onStart and onNetworkConnected post. The static running flag and
 * instance track the live service for other classes.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpimsecureglobal.service.ServiceHelper;
import com.tencent.tmsecure.common.TMSService;

import java.util.HashSet;
import java.util.Iterator;

import tcs.ProviderInitializer;

public class BackService extends TMSService {

	private static BackService instance = null;

	public static boolean running = false;

	private static HashSet<Integer> pendingFlags = new HashSet<Integer>();

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		running = true;

		ProviderInitializer.init(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			if ("action_qqsecure_tips".equals(intent.getAction())) {
				// pendingFlags is a set, so repeated intents with the same data value queue it
				// only once; a missing extra queues -1, which is later dropped.
				pendingFlags.add(intent.getIntExtra("data", -1));
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Clears other pending runs so posts that pile up collapse into one; while config
				// is not ready it retries every 5 seconds.
				removeMessages(1);
				if (!BackEngine.isConfigReady()) {
					sendEmptyMessageDelayed(1, 5000);
				} else {
					Iterator<Integer> ite = pendingFlags.iterator();
					if (ite != null && ite.hasNext()) {
						int flag = ite.next();
						ite.remove();
						// Flags of zero or below are removed without being sent.
						if (flag > 0) {
							Bundle arg = new Bundle();
							arg.putInt("cmd.flag", flag);
							arg.putInt("todo", 7536641);
							((BackPluginManager) BackPluginManager.getInstance()).sendToPlugin(115, arg);
						}

						boolean isReportUsageInfo = BackUsageChecker.shouldReportUsage();
						if (isReportUsageInfo) {
							Bundle arg = new Bundle();
							arg.putInt("todo", 7536643);
							((BackPluginManager) BackPluginManager.getInstance()).sendToPlugin(115, arg);
						}

						// Each run handles one flag; the next one waits 10 seconds.
						if (ite.hasNext()) {
							sendEmptyMessageDelayed(1, 10 * 1000);
						}
					}
				}
			}
			}
		}
	};

	@Override
	public void onDestroy() {
		running = false;

		BackEngine.killSelfIfIdle();

		super.onDestroy();
	}

	/**
	 * Flags queued while offline are sent as soon as the network is back.
	 */
	public static void onNetworkConnected() {
		if (!pendingFlags.isEmpty()) {
			mHandler.sendEmptyMessage(1);
		}
	}

	public static void stopService() {
		if (instance != null) {
			instance.stopSelf();
		}
	}
	
	static synchronized public void triggerUsageReport() {
		ServiceHelper serviceHelper = ServiceHelper.getInstance();
		serviceHelper.triggerUsageReport();
	}
}

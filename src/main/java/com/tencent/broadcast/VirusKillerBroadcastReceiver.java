/*
 * Handles package add and remove broadcasts that carry this app's own package name, doing the work
 * on two lazily created background threads. A removal is reported with code 1002 and the package
 * is dropped from VirusRecordCache. An installation starts a single-package scan whose listener
 * stores the first result in scanResult and calls showScanResult. That method classifies the
 * result, caches detected items, counts the scan and may open AntiVirusActivity. Posted tasks and
 * callbacks use the mContext set by onReceive.
 */
package com.tencent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.common.SettingsStore;
import com.tencent.service.VirusKillerService;
import com.tencent.ui.notification.NetworkNotifier;
import com.tencent.ui.activity.AntiVirusActivity;
import com.tencent.viruskiller.ScanListener;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.VirusScanManager;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.entity.ApkInfo;
import com.tencent.viruskiller.entity.ReportUploader;
import com.tencent.viruskiller.model.ScanItem;
import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.ArrayList;
import java.util.List;

public class VirusKillerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so every receiver instance posts to the same two threads; installs are scanned one
	 * after another in arrival order, as are removals.
	 */
	private static Handler installHandler;
	private static Handler uninstallHandler;
	private Context mContext;
	/**
	 * Set by the scan callbacks and read by showScanResult; stays null until a non-empty result
	 * list arrives.
	 */
	private ScanResultEntity scanResult;

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		this.mContext = aContext;
		// Nothing is done unless the isShowGuide setting is true and the broadcast names this
		// app's own package in self_package_name.
		boolean isInstallShowGuide = SettingsStore.getBoolean("isShowGuide");
		if (isInstallShowGuide) {
			String packageName = aIntent.getStringExtra("self_package_name");
			if (packageName != null && packageName.equals(VirusKillerService.selfPackageName)) {
				String action = aIntent.getStringExtra("package_action");
				if (action != null) {
					if (action.equals("remove_package")) {
						final String pckName = aIntent.getStringExtra("package_name");
						getUninstallHandler().post(new Runnable() {
							@Override
							public void run() {
								reportRemovedPackage(pckName);
								ScanItem scanItem = VirusRecordCache.getInstance().get(pckName);
								if (scanItem != null) {
										VirusRecordCache.getInstance().remove(pckName);
								}
							}
						});
					} else if (action.equals("new_package")) {
						final String pckName = aIntent.getStringExtra("package_name");
						getInstallHandler().post(new Runnable() {
							@Override
							public void run() {
								scanInstalledPackage(pckName);
							}
						});
					}
				}
			}
		}
	}

	private void scanInstalledPackage(final String aPackageName) {
		NetworkNotifier.refreshWorkingNotification(mContext);
		mContext.sendBroadcast(new Intent("ACTION_SCAN_START"));
		final VirusScanManager instance = VirusScanManager.getInstance(mContext);
		ScanRequest scanRequest = new ScanRequest();
		List<String> target = new ArrayList<String>();
		target.add(aPackageName);
		scanRequest.setPackageList(target);
		scanRequest.setScanType(1);
		// Any scan already running is stopped first; resumeScan is called only after the new
		// request and its listener are in place.
		instance.stopScan();
		final long startTime = System.currentTimeMillis();
		instance.setStartTime(startTime);
		instance.scanTarget(scanRequest, new ScanListener() {
			@Override
			public void onScanStart(int aCode) {
				CommonSettings.getInstance().setCloudStatus(1);

			}

			@Override
			public void onScanComplete(int aStatus, List<ScanResultEntity> aList) {
				// Status 0 with results hands the list back to scanList with this same listener,
				// so the result is shown later through onScanStatus; any other status shows the
				// first result at once. Null or empty lists are ignored in both branches.
				if (aStatus == 0) {
					if ((aList != null && aList.size() > 0)) {
						scanResult = aList.get(0);
						instance.scanList(aList, this);
					}
				} else {
					if (aList != null && aList.size() > 0) {
						scanResult = aList.get(0);
						showScanResult(aPackageName);
					}
				}
			}

			@Override
			public void onScanStatus(int aCode, int aProgress) {
				// Only a non-zero progress with code 2 shows the result, and only once scanResult
				// is set; the cloud status 0 recorded here lets showScanResult open the activity
				// even for a clean result.
				if (aProgress != 0) {
					if (aCode == 2) {
						if(scanResult != null){
							CommonSettings.getInstance().setCloudStatus(0);
							showScanResult(aPackageName);
						}
					}
				}
			}

			@Override
			public void onCloudStatus(boolean cloudStatus) {
				updateConnectNotification(cloudStatus);
			}
		});
		instance.resumeScan();
	}

	private void showScanResult(String packageName) {
		if (scanResult != null) {
			NetworkNotifier.refreshNotification(mContext);
			ScanItem scanItem = null;
			// Type 1 becomes a ScanItem of kind 2, types 0 and 4 produce no item, and every other
			// type becomes kind 3.
			if (scanResult.type == 1) {
				scanItem = new ScanItem(scanResult, 2);
			} else {
				if (scanResult.type != 0 && scanResult.type != 4) {
					scanItem = new ScanItem(scanResult, 3);
				}
			}
			// An ignored item ends processing silently: no count, no ACTION_SCAN_END and no
			// activity.
			if (scanItem == null || !ThreatChecker.getInstance(mContext).isIgnored(scanItem)) {
				if (scanItem != null) {
					VirusRecordCache.getInstance().add(scanItem);
				}
				int counts = CommonSettings.getInstance().getLastScanCont();
				// Example: a stored count of 4 becomes 5 for each result that reaches this point,
				// including results with no item.
				CommonSettings.getInstance().setLastScanCont(++counts);
				mContext.sendBroadcast(new Intent("ACTION_SCAN_END"));
				// Equivalent to item present or cloud status 0, so a clean result opens
				// AntiVirusActivity only after onScanStatus has reset the cloud status.
				if (scanItem != null || (scanItem == null && CommonSettings.getInstance().getCloudStatus() == 0)) {
					Intent startIntent = new Intent(mContext, AntiVirusActivity.class);
					startIntent.putExtra("PAGE_ID", 2);
					startIntent.putExtra("FROM_BACKGROUD", true);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(startIntent);
					Intent intent = new Intent();
					intent.setAction("com.bass.securitypro.oasvirus");
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	private void reportRemovedPackage(String aPackageName) {
		List<ApkInfo> list = new ArrayList<ApkInfo>();
		ApkInfo info = new ApkInfo();
		list.add(info);
		info.label = ReportUploader.currentDateTime();
		info.packageName = aPackageName;
			ReportUploader.report(list, mContext, 1002);
	}

	private Handler getInstallHandler() {
		if (installHandler != null) {
			return installHandler;
		}
		HandlerThread handlerThread = new HandlerThread("installHandler");
		handlerThread.start();
		installHandler = new Handler(handlerThread.getLooper());
		return installHandler;
	}

	private Handler getUninstallHandler() {
		if (uninstallHandler != null) {
			return uninstallHandler;
		}
		HandlerThread handlerThread = new HandlerThread("unInstallHandler");
		handlerThread.start();
		uninstallHandler = new Handler(handlerThread.getLooper());
		return uninstallHandler;
	}

	private void updateConnectNotification(boolean status) {
		if (status) {
			// The flag passed is the inverse of the cloud status: a true status posts with false,
			// a false status posts with true.
			NetworkNotifier.postConnectNotification(mContext, false);
		} else {
			NetworkNotifier.postConnectNotification(mContext, true);
		}
	}
}

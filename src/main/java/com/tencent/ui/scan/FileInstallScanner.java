package com.tencent.ui.scan;

import android.content.Context;
import android.content.Intent;

import com.tencent.viruskiller.ScanEngine;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

/**
 * Scans the installation packages (APK files) on storage, as FileInstallScanBroadcastReceiver's
 * timer asks: a local pass over the files, then, with cloudCheck, the cloud pass of what it
 * found. A virus or risk the user has not ignored is recorded in VirusRecordCache, and the scan
 * screen hears ACTION_SCAN_START and ACTION_SCAN_END as for an install scan.
 */
public class FileInstallScanner {

	public static void startScan(Context context, boolean cloudCheck) {
		// START is sent before any scanning and END after it, even when no files are found.
		context.sendBroadcast(new Intent("ACTION_SCAN_START"));
		// A separate engine for each run, apart from ThreatChecker's.
		ScanEngine engine = new ScanEngine(context);
		List<ScanResultEntity> results = engine.scanUninstalled(null);
		if (cloudCheck && results != null && results.size() > 0) {
			// Its return value is not used; the loop below reads results.
			engine.scanList(results, null);
		}
		if (results != null) {
			for (ScanResultEntity result : results) {
				ScanItem item = null;
				// Types 0 and 4 record nothing. Type 1 becomes kind 2, and any other type becomes
				// kind 3.
				if (result.type == 1) {
					item = new ScanItem(result, 2);
				} else if (result.type != 0 && result.type != 4) {
					item = new ScanItem(result, 3);
				}
				if (item != null && !ThreatChecker.getInstance(context).isIgnored(item)) {
					VirusRecordCache.getInstance().add(item);
				}
			}
		}
		context.sendBroadcast(new Intent("ACTION_SCAN_END"));
	}
}

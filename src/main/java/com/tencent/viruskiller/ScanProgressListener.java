/*
 * Turns scan callbacks into Messages with numeric what codes and passes each straight to the
 * ScanMessageHandler's handleMessage, on whichever thread invoked the callback. Threats from
 * onScanResult are kept in separate installed (source 0) and uninstalled (source 1) lists.
 * buildResultItems turns them into ScanItems stored in VirusRecordCache, which the constructor
 * clears. lastScanType and the scan mode together decide when finishScan records completion in
 * CommonSettings and sends code 4.
 */
package com.tencent.viruskiller;

import android.os.Bundle;
import android.os.Message;

import com.tencent.common.AppContextHolder;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanProgressListener extends ScanListener {
	/**
	 * Both counts stay -1 until the first countScanResults pass, which is always preceded by a
	 * reset to 0.
	 */
	private int cationCount;
	private int dangerCount;
	private ScanMessageHandler handler;
	/**
	 * -1 until onScanComplete reports phase 0 or 1; while it is -1, onScanStatus neither flushes
	 * nor finishes.
	 */
	private int lastScanType;
	/**
	 * Captured once here and used only by finishScan; the other branches re-read the mode from
	 * settings on every call.
	 */
	private int scanMode;
	private CommonSettings scanConfig;
	private int scannedCount;
	private List<ScanResultEntity> installedVirus;
	private List<ScanResultEntity> uninstalledVirus;

	private VirusRecordCache resultStore;
	private ThreatChecker whitelistFilter;
	/**
	 * Holds every ScanItem this listener has built; buildResultItems checks it with contains to
	 * avoid adding a duplicate.
	 */
	private List<ScanItem> pendingResults;

	public ScanProgressListener(ScanMessageHandler handler) {
		this.cationCount = -1;
		this.dangerCount = -1;
		this.lastScanType = -1;
		this.installedVirus = new ArrayList<ScanResultEntity>();
		this.uninstalledVirus = new ArrayList<ScanResultEntity>();
		this.scannedCount = -1;
		this.handler = handler;
		this.scanConfig = CommonSettings.getInstance();
		this.resultStore = VirusRecordCache.getInstance();
		this.resultStore.clear();
		this.scanMode = this.scanConfig.getScanMode();
		this.scannedCount = 0;
		this.pendingResults = new ArrayList<ScanItem>(5);

		this.whitelistFilter = ThreatChecker.getInstance(AppContextHolder.mContext);
	}

	@Override
	public void onScanStart(int scanType) {
		super.onScanStart(scanType);
		this.scanConfig.setCloudStatus(1);

		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = scanType;
		this.handler.handleMessage(msg);
	}

	@Override
	public void onScanResult(int source, int target, ScanResultEntity result) {
		super.onScanResult(source, target, result);
		this.scannedCount += 1;
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = source;
		msg.arg2 = target;

		Bundle bundle = new Bundle();
		// Installed-app results are identified by package name, all other sources by file path.
		String path = source == 0 ? result.packageName
				: result.filePath;
		// Types 0 and 4 are still reported to the handler but not kept, and results from sources
		// other than 0 and 1 are never kept.
		if ((result.type != 0) && (result.type != 4)) {
			if (source == 0) {
				this.installedVirus.add(result);
				String log0 = "find InstalledVirus packageName:"
						+ result.packageName;
			} else if (source == 1) {
				this.uninstalledVirus.add(result);
				String log1 = "find UnInstalledVirus packageName:"
						+ result.packageName;
			}
		}
		bundle.putString("result_path", path);
		msg.setData(bundle);
		this.handler.handleMessage(msg);
	}

	@Override
	public void onScanStop(int scanType) {
		super.onScanStop(scanType);

		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = scanType;
		this.handler.handleMessage(msg);
	}

	@Override
	public void onScanComplete(int type, List<ScanResultEntity> results) {
		super.onScanComplete(type, results);
		boolean oneshotFinish = false;

		// Completions of type 0 and 1 only update lastScanType; only type 2 stores results and
		// sends code 9.
		if ((type == 0) || (type == 1))
			this.lastScanType = type;

		if (type == 2) {
			// For example, mode 1 after phase 0 finishes at once; mode 2 after phase 0 drops the
			// installed list and waits for phase 1; after phase 1, any mode finishes.
			if (this.lastScanType == 0) {
				if (this.scanConfig.getScanMode() == 1) {
					oneshotFinish = true;
				} else if (this.scanConfig.getScanMode() == 2) {
					this.installedVirus.clear();
					oneshotFinish = false;
				} else {
					oneshotFinish = false;
				}
			} else if (this.lastScanType == 1) {
				oneshotFinish = true;
			}
			this.resultStore.addAll(this.buildResultItems(results));
			Message msg = new Message();
			msg.what = 9;
			msg.arg1 = type;

			Bundle bundle = new Bundle();
			this.cationCount = 0;
			this.dangerCount = 0;
			countScanResults();

			bundle.putInt("scan_cation_count", this.cationCount);
			bundle.putInt("scan_danger_count", this.dangerCount);
			bundle.putInt("cloud_status", this.scanConfig.getCloudStatus());
			msg.setData(bundle);

			this.handler.handleMessage(msg);
			// finishScan runs only after code 9 has been delivered, so the handler sees the counts
			// before code 4.
			if (oneshotFinish)
				finishScan();
		}
	}

	public void finishScan() {
		this.scanConfig.setLastScanFinish(true);
		this.scanConfig.setLastScanTime(System.currentTimeMillis());
		if (this.scanMode == 2)
			this.scanConfig.setLastWholeScanTime(System.currentTimeMillis());
		// saveScanCount leaves the stored count untouched when no results arrived, so an empty
		// scan does not overwrite it with 0.
		saveScanCount();

		Message msg = new Message();
		msg.what = 4;
		this.handler.handleMessage(msg);
	}

	// Adds to the current counts; callers reset them first.
	public void countScanResults() {
		List<ScanItem> items = this.resultStore.getAll();
		if (items.size() <= 0)
			return;

		Iterator<ScanItem> iterator = items.iterator();
		while (true) {
			if (iterator.hasNext()) {
				ScanItem si = iterator.next();
				// Only active or pending items count; type 1 adds a danger, types 2 and 3 add a
				// caution, and other types add nothing.
				if ((!si.isActive()) && (!si.isPending()))
					continue;
				if ((si.entity.type != 2) && (si.entity.type != 3)) {
					if (si.entity.type != 1)
						continue;
					this.dangerCount += 1;
					continue;
				} else {
					this.cationCount += 1;
					continue;
				}
			}
			return;
		}
	}

	private void saveScanCount() {
		if (this.scannedCount > 0)
			this.scanConfig.setLastScanCont(this.scannedCount);
	}

	@Override
	public void onScanStatus(int scanType, int errorCode) {
		super.onScanStatus(scanType, errorCode);
		boolean finished = false;
		if ((scanType == 2) && (this.lastScanType != -1))
			flushPendingResults();

		// A nonzero errorCode sends code 8 with fresh counts; a zero one sends nothing, but the
		// scan may still finish below.
		if (errorCode != 0) {
			Message msg = new Message();
			msg.what = 8;
			msg.arg1 = scanType;
			msg.arg2 = errorCode;

			Bundle bundle = new Bundle();
			this.cationCount = 0;
			this.dangerCount = 0;

			countScanResults();
			bundle.putInt("scan_cation_count", this.cationCount);
			bundle.putInt("scan_danger_count", this.dangerCount);
			bundle.putInt("cloud_status", this.scanConfig.getCloudStatus());
			msg.setData(bundle);
			this.handler.handleMessage(msg);
		}
		// Finishes on mode 1 after phase 0 or on mode 2 after phase 1, independently of
		// onScanComplete.
		if (this.scanConfig.getScanMode() == 1) {
			if (this.lastScanType == 0)
				finished = true;
		} else if ((this.scanConfig.getScanMode() == 2)
				&& (this.lastScanType == 1))
			finished = true;

		if (finished)
			finishScan();
	}

	private void flushPendingResults() {
		List<ScanItem> results = null;
		this.scanConfig.setCloudStatus(0);
		// Only one list is flushed per call, the installed list first: with 2 installed and 1
		// uninstalled threat, the first call stores the 2 and a later call the 1.
		if (this.installedVirus.size() > 0) {
			results = this.buildResultItems(this.installedVirus);
			this.installedVirus.clear();
		} else if (uninstalledVirus.size() > 0) {
			results = this.buildResultItems(this.uninstalledVirus);
			this.uninstalledVirus.clear();
		}
		this.scanConfig.setCloudScanStatus(false);
		if ((results != null) && (results.size() > 0)) {
			this.resultStore.addAll(results);
		}
	}

	// Returns the accumulated list of all items built so far, not only the new ones.
	private List<ScanItem> buildResultItems(
			List<ScanResultEntity> entities) {
		int size = entities.size();
		ArrayList<ScanItem> virusItems = new ArrayList<ScanItem>(2);
		ArrayList<ScanItem> riskItems = new ArrayList<ScanItem>(2);
		for (int i = 0; i < size; i++) {
			ScanResultEntity entity = entities.get(i);
			ScanItem st;
			// Type 1 becomes a ScanItem with 2, and any other type except 0 and 4 one with 3;
			// items already built or ignored by ThreatChecker are dropped.
			if (entity.type == 1) {
				st = new ScanItem(entity, 2);
				if ((!this.pendingResults.contains(st))
						&& (!this.whitelistFilter.isIgnored(st))) {
					virusItems.add(st);
				}
			} else if ((entity.type != 0) && (entity.type != 4)) {
				st = new ScanItem(entity, 3);
				if ((!this.pendingResults.contains(st))
						&& (!this.whitelistFilter.isIgnored(st)))
					riskItems.add(st);
			}
		}
		this.pendingResults.addAll(virusItems);
		this.pendingResults.addAll(riskItems);
		return this.pendingResults;
	}

	@Override
	public void onCloudStatus(boolean cloudStatus) {
		Message msg = new Message();
		msg.what = 10;
		msg.obj = cloudStatus;
		this.handler.handleMessage(msg);
	}
}

/*
 * Wraps one ScanCore built from the given Context and forwards each stop, cancel, resume, scan and
 * start-time call to it unchanged. Scan methods return ScanCore's result lists as they are, and
 * the listeners passed in go straight to ScanCore.
 */
package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

public class ScanEngine {
	private ScanCore scanCore;

	public ScanEngine(Context context) {
		this.scanCore = new ScanCore(context);
	}

	public void stopScan() {
		this.scanCore.stopScan();
	}

	public void cancelScan() {
		this.scanCore.cancelScan();
	}

	public void resumeScan() {
		this.scanCore.resumeScan();
	}

	public List<ScanResultEntity> scanInstalled(
			ScanListener listener) {
		return this.scanCore.scanInstalled(listener);
	}

	public List<ScanResultEntity> scanList(
			List<ScanResultEntity> list,
			ScanListener listener) {
		return this.scanCore.scanList(list, listener);
	}

	public List<ScanResultEntity> scanUninstalled(
			ScanListener listener) {
		return this.scanCore.scanUninstalled(listener);
	}

	public List<ScanResultEntity> scanTarget(ScanRequest request,
			ScanListener listener) {
		return this.scanCore.scanTarget(request, listener);
	}

	public void setStartTime(long time) {
		this.scanCore.setStartTime(time);
	}
}

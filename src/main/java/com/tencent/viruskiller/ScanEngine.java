package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

/**
 * Thin wrapper that forwards every call to its own ScanCore.
 */
public class ScanEngine {
	private ScanCore scanCore;

	public ScanEngine(Context paramContext) {
		this.scanCore = new ScanCore(paramContext);
	}

	public void stopScan() {
		this.scanCore.stopScan();
	}

	/**
	 * Cancel is exposed here but VirusScanManager only forwards stop and resume.
	 */
	public void cancelScan() {
		this.scanCore.cancelScan();
	}

	public void resumeScan() {
		this.scanCore.resumeScan();
	}

	/**
	 * Installed and uninstalled scans are reachable only through this class, not VirusScanManager.
	 */
	public List<ScanResultEntity> scanInstalled(
			ScanListener paramScanListener) {
		return this.scanCore.scanInstalled(paramScanListener);
	}

	public List<ScanResultEntity> scanList(
			List<ScanResultEntity> paramList,
			ScanListener paramScanListener) {
		return this.scanCore.scanList(paramList, paramScanListener);
	}

	public List<ScanResultEntity> scanUninstalled(
			ScanListener paramScanListener) {
		return this.scanCore.scanUninstalled(paramScanListener);
	}

	public List<ScanResultEntity> scanTarget(ScanRequest paramScanRequest,
			ScanListener paramScanListener) {
		return this.scanCore.scanTarget(paramScanRequest, paramScanListener);
	}

	public void setStartTime(long paramLong) {
		this.scanCore.setStartTime(paramLong);
	}
}

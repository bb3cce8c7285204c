package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

/**
 * Process-wide facade that forwards scan calls to one ScanEngine.
 */
public class VirusScanManager {
	private static volatile VirusScanManager instance;
	private ScanEngine engine;

	/**
	 * Double-checked creation; the Context passed first is the only one ever used, later ones are
	 * ignored.
	 */
	public static VirusScanManager getInstance(Context paramContext) {
		if (instance == null) {
			synchronized (VirusScanManager.class) {
				if (instance == null) {
					instance = new VirusScanManager(paramContext);
				}
			}
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to build it.
	 */
	private VirusScanManager(Context paramContext) {
		this.engine = new ScanEngine(paramContext);
	}

	public void stopScan() {
		this.engine.stopScan();
	}

	public void resumeScan() {
		this.engine.resumeScan();
	}

	public List<ScanResultEntity> scanList(
			List<ScanResultEntity> paramList,
			ScanListener paramScanListener) {
		return this.engine.scanList(paramList, paramScanListener);
	}

	public List<ScanResultEntity> scanTarget(
			ScanRequest paramScanRequest,
			ScanListener paramScanListener) {
		return this.engine.scanTarget(paramScanRequest, paramScanListener);
	}

	public void setStartTime(long paramLong) {
		this.engine.setStartTime(paramLong);
	}
}

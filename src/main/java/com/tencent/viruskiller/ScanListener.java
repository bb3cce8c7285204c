package com.tencent.viruskiller;

import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

/**
 * Callback base with empty defaults, so subclasses override only the events they need.
 */
public class ScanListener {
	public void onScanStart(int scanType) {
	}

	public void onScanResult(int source, int target, ScanResultEntity result) {
	}

	public void onScanStop(int paramInt) {
	}

	public void onScanComplete(int paramInt, List<ScanResultEntity> paramList) {
	}

	public void onScanStatus(int arg1, int arg2) {
	}

	public void onCloudStatus(boolean cloudStatus) {
	}
}

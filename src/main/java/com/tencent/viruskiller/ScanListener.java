/*
 * Base listener with empty callbacks for scan start, per-item result, stop, completion, status and
 * cloud status; ScanProgressListener overrides them.
 */
package com.tencent.viruskiller;

import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

public class ScanListener {
	public void onScanStart(int scanType) {
	}

	public void onScanResult(int source, int target, ScanResultEntity result) {
	}

	public void onScanStop(int scanType) {
	}

	public void onScanComplete(int scanType, List<ScanResultEntity> results) {
	}

	public void onScanStatus(int scanType, int errorCode) {
	}

	public void onCloudStatus(boolean cloudStatus) {
	}
}

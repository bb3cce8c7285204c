package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

/**
 * Runs the scans of one ScanEngine on one VirusScanner, on the calling thread. The engine is
 * loaded (definitions updated, native engine started) before each local scan and released after
 * it. stopScan pauses the scans running on other threads at their next result until resumeScan,
 * so a newly installed app can be scanned in between; cancelScan ends the running scan, or the
 * next one of this core when none is running.
 */
class ScanCore {
	/**
	 * Static, so a pause from any core holds the scans of every core.
	 */
	private static final Object pauseLock = new Object();
	private static Thread pausedBy;

	private final VirusScanner scanner;

	ScanCore(Context context) {
		scanner = new VirusScanner(context);
	}

	void stopScan() {
		synchronized (pauseLock) {
			// The pausing thread itself is never held, so it can scan the new app while the others
			// wait. A stopScan from another thread takes over the pause.
			pausedBy = Thread.currentThread();
		}
	}

	void resumeScan() {
		synchronized (pauseLock) {
			pausedBy = null;
			// Wakes every waiting scan; each one checks pausedBy again before going on.
			pauseLock.notifyAll();
		}
	}

	void cancelScan() {
		scanner.cancel();
	}

	List<ScanResultEntity> scanInstalled(ScanListener listener) {
		VirusScanner s = prepare();
		try {
			return s.scanInstalled(new PausingListener(listener));
		} finally {
			// Runs even when the scan throws, so every initScanner is paired with a release.
			s.release();
		}
	}

	List<ScanResultEntity> scanUninstalled(ScanListener listener) {
		VirusScanner s = prepare();
		try {
			return s.scanFiles(new PausingListener(listener));
		} finally {
			s.release();
		}
	}

	List<ScanResultEntity> scanTarget(ScanRequest request, ScanListener listener) {
		VirusScanner s = prepare();
		try {
			// Request scans are not wrapped, so they never pause.
			return s.scanByRequest(request, listener);
		} finally {
			s.release();
		}
	}

	List<ScanResultEntity> scanList(List<ScanResultEntity> list, ScanListener listener) {
		// Uses the scanner as it is: no initScanner or release around it, and no pausing.
		return scanner.cloudScan(list, listener);
	}

	void setStartTime(long time) {
		scanner.setStartTime(time);
	}

	private VirusScanner prepare() {
		scanner.initScanner();
		return scanner;
	}

	private static void waitWhilePaused() {
		synchronized (pauseLock) {
			// A loop, because a new pause can be set before the woken thread runs.
			while (pausedBy != null && pausedBy != Thread.currentThread()) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt lets this result through even while scans are paused.
					return;
				}
			}
		}
	}

	/**
	 * Passes every event on, holding the scanning thread before each result while paused.
	 */
	private static class PausingListener extends ScanListener {
		private ScanListener listener;

		PausingListener(ScanListener listener) {
			this.listener = listener;
		}

		@Override
		public void onScanStart(int scanType) {
			if (listener != null)
				listener.onScanStart(scanType);
		}

		@Override
		public void onScanResult(int source, int target, ScanResultEntity result) {
			waitWhilePaused();
			if (listener != null)
				listener.onScanResult(source, target, result);
		}

		@Override
		public void onScanStop(int scanType) {
			if (listener != null)
				listener.onScanStop(scanType);
		}

		@Override
		public void onScanComplete(int scanType, List<ScanResultEntity> results) {
			if (listener != null)
				listener.onScanComplete(scanType, results);
		}

		@Override
		public void onScanStatus(int scanType, int errorCode) {
			if (listener != null)
				listener.onScanStatus(scanType, errorCode);
		}

		@Override
		public void onCloudStatus(boolean cloudStatus) {
			if (listener != null)
				listener.onCloudStatus(cloudStatus);
		}
	}
}

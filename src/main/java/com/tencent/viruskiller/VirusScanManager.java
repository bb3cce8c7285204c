/*
 * Lazily creates one process-wide instance using double-checked locking on a volatile field, and
 * forwards stop, resume, list scan, target scan and start-time calls unchanged to its ScanEngine.
 * Only the Context from the first getInstance call builds the engine; contexts passed later are
 * ignored.
 */
package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;

public class VirusScanManager {
	private static volatile VirusScanManager instance;
	private ScanEngine engine;

	public static VirusScanManager getInstance(Context context) {
		if (instance == null) {
			synchronized (VirusScanManager.class) {
				if (instance == null) {
					instance = new VirusScanManager(context);
				}
			}
		}
		return instance;
	}

	private VirusScanManager(Context context) {
		this.engine = new ScanEngine(context);
	}

	public void stopScan() {
		this.engine.stopScan();
	}

	public void resumeScan() {
		this.engine.resumeScan();
	}

	public List<ScanResultEntity> scanList(
			List<ScanResultEntity> list,
			ScanListener listener) {
		return this.engine.scanList(list, listener);
	}

	public List<ScanResultEntity> scanTarget(
			ScanRequest request,
			ScanListener listener) {
		return this.engine.scanTarget(request, listener);
	}

	public void setStartTime(long time) {
		this.engine.setStartTime(time);
	}
}

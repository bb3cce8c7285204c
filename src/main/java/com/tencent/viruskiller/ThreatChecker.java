package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.tav.TavDefManager;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.model.ScanItem;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The scan screen's engine: runs a quick scan (installed apps, then their cloud check) or a full
 * scan (the same, then APK files on storage and their cloud check) on one background thread,
 * reporting through a ScanProgressListener to the given ScanMessageHandler.
 */
public class ThreatChecker {

	/**
	 * Result of an action on a threat (see scan.ActionHandler).
	 */
	public interface ActionCallback {
		void onResult(boolean success);
	}

	private static ThreatChecker instance;

	private Context mContext;
	private volatile ScanEngine engine;
	private ExecutorService worker;
	/**
	 * Replaced by each startScan, so stopScan reaches only the latest scan's flag; an older queued
	 * scan keeps its own.
	 */
	private volatile AtomicBoolean stopFlag = new AtomicBoolean();

	public static synchronized ThreatChecker getInstance(Context context) {
		if (instance == null) {
			instance = new ThreatChecker(context);
		}
		return instance;
	}

	private ThreatChecker(Context context) {
		mContext = context.getApplicationContext();
		// Replaced by each startScan. Before the first scan, it gives stopScan an engine to
		// cancel.
		engine = new ScanEngine(mContext);
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreatChecker");
				// Daemon, so a running scan does not keep the VM alive.
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Installs or updates the virus definitions in the background, before the first scan.
	 */
	public void init() {
		// Runs on the scan thread, so a scan started after init() waits until the definitions are
		// in place.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				new TavDefManager().UpdateLib(mContext, mContext.getFilesDir().toString());
			}
		});
	}

	/**
	 * mode 1: quick scan, 2: full scan. The mode is kept in CommonSettings, where the listener
	 * reads it to know when the scan is done.
	 */
	public void startScan(ScanMessageHandler handler, final int mode) {
		CommonSettings.getInstance().setScanMode(mode);
		// Marked unfinished before the scan is queued.
		CommonSettings.getInstance().setLastScanFinish(false);
		final ScanProgressListener listener = new ScanProgressListener(handler);
		final AtomicBoolean stopped = new AtomicBoolean();
		// Each scan has its own engine, as a cancel made while no scan runs stays set in the
		// engine that got it.
		final ScanEngine engine = new ScanEngine(mContext);
		this.engine = engine;
		stopFlag = stopped;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				engine.setStartTime(System.currentTimeMillis());
				List<ScanResultEntity> installed = engine.scanInstalled(listener);
				// Checked between stages. A stop during a stage cancels it through the engine, and
				// the flag keeps later stages from starting.
				if (stopped.get())
					return;
				engine.scanList(installed, listener);
				// A quick scan ends after the cloud check of installed apps.
				if (stopped.get() || mode != 2)
					return;
				List<ScanResultEntity> files = engine.scanUninstalled(listener);
				if (stopped.get())
					return;
				engine.scanList(files, listener);
			}
		});
	}

	public void stopScan() {
		stopFlag.set(true);
		// If this scan is still queued, both its flag and its engine hold the stop, so it ends
		// early once it starts.
		engine.cancelScan();
	}

	public String getVersion(Context context) {
		return new TavDefManager().GetLibVersion(context);
	}

	/**
	 * True when the user chose to ignore this threat (it is in IgnoredVirusCache).
	 */
	public boolean isIgnored(ScanItem item) {
		return IgnoredVirusCache.getInstance().get(item.getKey()) != null;
	}
}

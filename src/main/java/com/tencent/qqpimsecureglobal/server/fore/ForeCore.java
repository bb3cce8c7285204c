/*
 * Runs submitted tasks one after another on a single background looper thread, which starts when
 * the shared instance is first made. It also counts tasks that were posted but have not finished,
 * so callers can ask whether work is still outstanding.
 */
package com.tencent.qqpimsecureglobal.server.fore;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The fore process's worker thread; it is busy while tasks are queued or running.
 */
public class ForeCore {

	private static ForeCore instance;

	private final Handler handler;
	private int pending = 0;

	private ForeCore() {
		HandlerThread thread = new HandlerThread("ForeCore");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized boolean isCreated() {
		return instance != null;
	}

	public static synchronized ForeCore getInstance() {
		if (instance == null) {
			instance = new ForeCore();
		}
		return instance;
	}

	public synchronized boolean isBusy() {
		return pending > 0;
	}

	public void addTask(final Runnable task, String name) {
		synchronized (this) {
			// The count rises before posting, so isBusy is already true while the task waits in
			// the queue.
			pending++;
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					// The count drops in finally, so a task that throws still clears its count.
					synchronized (ForeCore.this) {
						pending--;
					}
				}
			}
		});
	}
}

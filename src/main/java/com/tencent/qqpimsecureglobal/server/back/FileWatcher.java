/*
 * Debounces file events: each event adds its name to a shared set and restarts a one-second timer
 * on the main looper, so the listener runs once, with all names, after a second without new
 * events. The set is swapped under the lock, so events that arrive during a report go into the
 * next batch.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Watches a directory and reports the names of the files written, moved in or deleted there,
 * gathered over one second.
 */
public class FileWatcher extends FileObserver {

    public interface Listener {
        void onFilesChanged(HashSet<String> files);
    }

    /**
     * Only these four events count; a file that is just created or read is not reported.
     */
    private static final int EVENTS = CLOSE_WRITE | MOVED_TO | DELETE | MOVED_FROM;

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HashSet<String> changed = new HashSet<String>();

    private final Runnable report = new Runnable() {
        public void run() {
            HashSet<String> files;
            synchronized (FileWatcher.this) {
                files = changed;
                changed = new HashSet<String>();
            }
            if (!files.isEmpty()) {
                listener.onFilesChanged(files);
            }
        }
    };

    public FileWatcher(String path, Listener listener) {
        super(path, EVENTS);
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        // FileObserver passes a null path for events on the watched directory itself.
        if (path == null) {
            return;
        }
        synchronized (this) {
            changed.add(path);
        }
        // Removing the pending run first makes the delay count from the latest event.
        handler.removeCallbacks(report);
        handler.postDelayed(report, 1000);
    }
}

package com.tencent.qqpimsecureglobal.server.back;

import com.tencent.storage.SharedPrefStore;

/**
 * Usage is reported at most once a day.
 */
public class BackUsageChecker {

    private static final long INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private static final SharedPrefStore store = new SharedPrefStore("back_usage");

    /**
     * True when a report is due; the time is then taken as the last report.
     */
    public static synchronized boolean shouldReportUsage() {
        long now = System.currentTimeMillis();
        long last = store.getLong("last_usage_report", 0L);
        // abs makes a report due too when the clock was set back by more than a day. Example: last
        // is two days ahead of now, so it reports.
        if (Math.abs(now - last) < INTERVAL_MS) {
            return false;
        }
        // Stored before returning, so further calls the same day return false.
        store.putLong("last_usage_report", now, true);
        return true;
    }
}

/*
 * Throttles and sends a one-item install report. The last report time sits in the same
 * "back_usage" store as BackUsageChecker, under its own key, and is written before the upload
 * starts, so a failed upload still waits a day. The upload runs on a new thread, keeping the
 * network call off the caller's thread.
 */
package com.tencent.qqpimsecureglobal.server.back;

import android.content.Context;

import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;
import com.tencent.storage.SharedPrefStore;
import com.tencent.viruskiller.entity.ApkInfo;
import com.tencent.viruskiller.entity.ReportUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports this install (package and version) to the report server once a day, when the
 * network comes up.
 */
public class ChannelReporter {

    private static final long INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private static final SharedPrefStore store = new SharedPrefStore("back_usage");

    public static synchronized void reportChannelInfo() {
        long now = System.currentTimeMillis();
        // Math.abs also lets a clock set back by more than a day trigger a report; set back by one
        // hour, the gap is one hour and the call returns.
        if (Math.abs(now - store.getLong("last_channel_report", 0L)) < INTERVAL_MS) {
            return;
        }
        store.putLong("last_channel_report", now, true);
        final Context context = QQSecureApplication.getContext();
        new Thread(new Runnable() {
            public void run() {
                ApkInfo info = new ApkInfo();
                info.packageName = context.getPackageName();
                // The label field carries the current date and time, not an app label.
                info.label = ReportUploader.currentDateTime();
                info.versionCode = ReportUploader.getVersionCode(context);
                List<ApkInfo> list = new ArrayList<ApkInfo>();
                list.add(info);
                ReportUploader.report(list, context, 1001);
            }
        }).start();
    }
}

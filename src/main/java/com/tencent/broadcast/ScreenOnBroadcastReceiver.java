/*
 * Reports user activity when the screen turns on, at most once per two-minute window. onReceive
 * keeps the context in a field and passes only the screen-on action on. shouldReport then reads
 * and updates a timestamp in private SharedPreferences. Only when it allows does reportScreenOn
 * upload a single-entry report on a new background thread. The timestamp is written before that
 * thread starts, so a report that later fails still uses up the window.
 */
package com.tencent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.viruskiller.entity.ApkInfo;
import com.tencent.viruskiller.entity.ReportUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenOnBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    // 两次上报之间的最小间隔：两分钟
    private final long reportIntervalMs = 2 * 60 * 1000;

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        this.mContext = aContext;
        String action = aIntent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            reportScreenOn();
        }
    }

    private void reportScreenOn() {
        if (shouldReport()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApkInfo info = new ApkInfo();
                    info.label = ReportUploader.currentDateTime();
                    info.versionCode = 1;

                    List<ApkInfo> listApkInfo = new ArrayList<ApkInfo>();
                    listApkInfo.add(info);

                        ReportUploader.report(listApkInfo, mContext, 1001);
                }

            }).start();
        }
    }

    /**
     * 判断当前是否需要发送用户活跃数据
     */
    private boolean shouldReport() {
        SharedPreferences preference = mContext.getSharedPreferences("isNeedReport", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // 获取上次的时间记录
        Map<String, ?> sharedPreferencesMap = preference.getAll();
        // The timestamp lives under lastReportTime in the isNeedReport preferences file; an absent
        // key means no report has been recorded yet, so that screen-on always reports.
        Long lastReportTime = (Long) sharedPreferencesMap.get("lastReportTime");
        long currentTime = System.currentTimeMillis();

        if (lastReportTime == null) {
            editor.putLong("lastReportTime", currentTime);
            editor.commit();

            return true;
        }
        else {
            // 如果当前时间与上次记录的时间相差不小于两分钟
            if ((currentTime - lastReportTime) >= reportIntervalMs) {
                editor.putLong("lastReportTime", currentTime);
                editor.commit();
                return true;
            }
            else {
                return false;
            }
        }
    }
}

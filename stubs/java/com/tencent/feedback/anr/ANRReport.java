/*
 * Stand-in for the crash-report SDK's ANR monitor (com.tencent.feedback.anr.ANRReport), which
 * is not available here. It only notes that monitoring was asked for.
 */
package com.tencent.feedback.anr;

import android.content.Context;
import android.util.Log;

public class ANRReport {

    public static void startANRMonitor(Context context) {
        Log.i("ANRReport", "ANR monitor started for " + context.getPackageName());
    }
}

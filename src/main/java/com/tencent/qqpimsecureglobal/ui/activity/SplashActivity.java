/*
 * Activity that finishes itself inside onCreate, before it is ever shown, so launching it displays
 * nothing.
 */
package com.tencent.qqpimsecureglobal.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {
    private static final String MAIN_ACTION = "android.intent.action.MAIN";

    private static final String IGNORE_PKG_EXTRA = "extra_optimize_ignore_pkg";

    private static final String VIRUS_SCAN_ACTION = "com.tencent.action.virus_scan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBuilder sb = new StringBuilder();
        sb.append("SplashActivity android.os.Process.myPid():").append(android.os.Process.myPid());

        // Calling finish() from onCreate makes the system destroy the activity without starting or
        // resuming it.
        finish();
    }

}

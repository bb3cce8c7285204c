package com.tencent.qqpimsecureglobal.server.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;

import tcs.DesktopUtils;

/**
 * Base of the host's screens: the UI library's views inflate with DesktopUtils' context, and
 * ForegroundHelper knows which of these screens exist and which one is in front.
 */
public class PluginBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before subclasses inflate in their own onCreate, which runs after this.
        DesktopUtils.setContext(getApplicationContext());
        ForegroundHelper.onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume marks this screen current, so the last one resumed counts as in front.
        ForegroundHelper.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy.
        ForegroundHelper.onActivityDestroy(this);
    }
}

package com.tencent.qqpimsecureglobal.server.base;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;

/**
 * Opens the page named by the "pivid" extra. The main page is the app's home screen; the other
 * pages belong to plugins, and none is installed in this build, so the host closes again once
 * the page is handed on.
 */
public class HostActivity extends PluginBaseActivity {

    /**
     * Stays -1 until onCreate reads "pivid".
     */
    private int pageId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = getIntent().getIntExtra("pivid", -1);
        if (pageId == ForegroundHelper.getMainPageId()) {
            ForegroundHelper.showMainPage();
        }
        // Every page closes this activity right after onCreate. The check avoids a second finish
        // when showMainPage already started one.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without "pivid" keeps the current page id.
        pageId = intent.getIntExtra("pivid", pageId);
    }

    public int getPageId() {
        return pageId;
    }
}

/*
 * Decides in onCreate where a launch goes: back to MeriActivity when the application is not
 * initialized or no guide version is stored, to an existing page when the intent carries from.nt,
 * to a page shown by this activity when none is showing, and otherwise nowhere, finishing at once.
 * Every branch calls super.onCreate, since Android rejects an activity whose onCreate skips it;
 * branches that finish immediately swallow its exceptions. After routing, an initialized
 * application also checks for an update and starts the download.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.dao.AppDaoManager;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundMonitor;
import com.tencent.update.UpdateChecker;

public class QuickLoadActivity extends HostActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        boolean initialized = QQSecureApplication.initialized;
        if (CrashHandler.initialize() < 0)
            CrashHandler.initialize();
        Intent intent = getIntent();
        if (!initialized)
        {
            Intent toGuide = new Intent(ForegroundHelper.getContext(), MeriActivity.class);
            toGuide.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ForegroundHelper.getContext().startActivity(toGuide);
            // Removing pivid first means the intent seen by super.onCreate names no page.
            intent.removeExtra("pivid");
            try
            {
                super.onCreate(savedInstanceState);
            }
            catch (Exception e)
            {
            }
            finish();
        }
        else if (AppDaoManager.getInstance().getGuideVersion() <= 0)
        {
            Intent toGuide = new Intent(ForegroundHelper.getContext(), MeriActivity.class);
            toGuide.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.removeExtra("pivid");
            ForegroundHelper.getContext().startActivity(toGuide);
            try
            {
                super.onCreate(savedInstanceState);
            }
            catch (Exception e)
            {
            }
            finish();
        }
        else if (intent.getBooleanExtra("from.nt", false))
        {
            int jumpType = intent.getIntExtra("jump.type", 1);
            int pivid = intent.getIntExtra("pivid", -1);
            switch (jumpType)
            {
            // Jump type 2 brings page pivid forward and, if its activity exists, delivers this
            // intent to it; any other type, including the default 1, shows the main page.
            case 2:
                ForegroundHelper.bringToFront(pivid);
                Activity activity = ForegroundHelper.getActivity(pivid);
                if (activity != null)
                {
                    intent.setAction(null);
                    ((HostActivity)activity).onNewIntent(intent);
                    // Set to -1 after delivery on this same intent, which is still this activity's
                    // intent when super.onCreate runs below.
                    intent.putExtra("pivid", -1);
                    ForegroundMonitor.getInstance().onJumpHandled();
                }
                break;
            default:
                ForegroundHelper.showMainPage();
                break;
            }
            super.onCreate(savedInstanceState);
        }
        else if (!ForegroundHelper.isPageShowing())
        {
            // A missing pivid, read as 0, defaults to the main page id.
            if (intent.getIntExtra("pivid", 0) == 0)
                intent.putExtra("pivid", ForegroundHelper.getMainPageId());
            super.onCreate(savedInstanceState);
            // MeriActivity sends 2, so a hand-off from the guide fades in.
            if (intent.getIntExtra("fade_in_out", 0) > 0)
                overridePendingTransition(android.R.anim.fade_in, R.anim.fade_scale_out);
        }
        else
        {
            try
            {
                super.onCreate(savedInstanceState);
            }
            catch (Exception e)
            {
            }
            finish();
        }
        // Runs after every branch, including those that finish, but only when the application was
        // initialized at the start of onCreate.
        if (initialized)
        {
            UpdateChecker updateChecker = new UpdateChecker(this, 1);
            if (updateChecker.isUpdateNeeded())
                updateChecker.startApkDownload();
        }
    }

    public void onResume()
    {
        super.onResume();
        ForegroundMonitor.getInstance().onQuickLoadResumed();
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        // Exceptions from super.onDestroy are swallowed.
        try
        {
            super.onDestroy();
        }
        catch (Exception e)
        {
        }
    }
}

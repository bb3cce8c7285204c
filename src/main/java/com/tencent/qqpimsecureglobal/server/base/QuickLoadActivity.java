package com.tencent.qqpimsecureglobal.server.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.dao.AppDaoManager;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundMonitor;
import com.tencent.update.UpdateChecker;

/**
 * Routes a launch: back to MeriActivity while setup or the guide is pending, otherwise to the
 * requested page or the main page.
 */
public class QuickLoadActivity extends HostActivity
{
    public void onCreate(Bundle paramBundle)
    {
        boolean bool = QQSecureApplication.initialized;
        if (CrashHandler.initialize() < 0)
            CrashHandler.initialize();
        Intent localIntent = getIntent();
        // super.onCreate() still runs before finish(), because an Activity must call it. Its
        // exceptions are ignored on these exit paths.
        if (!bool)
        {
            Intent localIntent1 = new Intent(ForegroundHelper.getContext(), MeriActivity.class);
            localIntent1.setFlags(268435456);
            ForegroundHelper.getContext().startActivity(localIntent1);
            // The page id is removed so HostActivity.onCreate() sees no target page.
            localIntent.removeExtra("pivid");
            try
            {
                super.onCreate(paramBundle);
            }
            catch (Exception localException1)
            {
            }
            finish();
        }
        else if (AppDaoManager.getInstance().getGuideVersion() <= 0)
        {
            Intent localIntent2 = new Intent(ForegroundHelper.getContext(), MeriActivity.class);
            localIntent2.setFlags(268435456);
            localIntent.removeExtra("pivid");
            ForegroundHelper.getContext().startActivity(localIntent2);
            try
            {
                super.onCreate(paramBundle);
            }
            catch (Exception localException2)
            {
            }
            finish();
        }
        else if (localIntent.getBooleanExtra("from.nt", false))
        {
            // Jump type defaults to 1, which shows the main page. Only type 2 targets the page
            // given by pivid.
            int jumpType = localIntent.getIntExtra("jump.type", 1);
            int pivid = localIntent.getIntExtra("pivid", -1);
            switch (jumpType)
            {
            case 2:
                ForegroundHelper.bringToFront(pivid);
                Activity localActivity = ForegroundHelper.getActivity(pivid);
                if (localActivity != null)
                {
                    // The action is cleared before the intent is re-delivered. Afterwards pivid is
                    // set to -1 so the same jump is not handled twice.
                    localIntent.setAction(null);
                    ((HostActivity)localActivity).onNewIntent(localIntent);
                    localIntent.putExtra("pivid", -1);
                    ForegroundMonitor.getInstance().onJumpHandled();
                }
                break;
            default:
                ForegroundHelper.showMainPage();
                break;
            }
            super.onCreate(paramBundle);
        }
        else if (!ForegroundHelper.isPageShowing())
        {
            // A missing or zero page id means the main page.
            if (localIntent.getIntExtra("pivid", 0) == 0)
                localIntent.putExtra("pivid", ForegroundHelper.getMainPageId());
            super.onCreate(paramBundle);
            if (localIntent.getIntExtra("fade_in_out", 0) > 0)
                overridePendingTransition(17432576, R.anim.fade_scale_out);
        }
        else
        {
            // A page is already showing, so this launch only finishes.
            try
            {
                super.onCreate(paramBundle);
            }
            catch (Exception localException3)
            {
            }
            finish();
        }
        // Runs whenever the app is initialized, including the branches that have already called
        // finish().
        if (bool)
        {
            UpdateChecker localStartupChecker = new UpdateChecker(this, 1);
            if (localStartupChecker.isUpdateNeeded())
                localStartupChecker.startApkDownload();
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
        try
        {
            super.onDestroy();
        }
        catch (Exception localException)
        {
        }
    }
}

/*
 * Application entry point that stores the application context in static fields for use elsewhere.
 * It sets up crash and ANR reporting for the current process and refreshes the network
 * notification. When AppUtils.checkBackProgress returns false, it starts VirusKillerService. exit
 * kills the app's own process after a short delay.
 */
package com.tencent.qqpimsecureglobal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.common.AppContextHolder;
import com.tencent.common.AppResources;
import com.tencent.common.AppUtils;
import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.service.VirusKillerService;
import com.tencent.ui.notification.NetworkNotifier;
import com.tencent.ui.activity.HomeActivity;

public class WeSecure extends Application
{
    public static Context mContext;
    public static boolean backProgressChecked = false; 
        
    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = getApplicationContext();
        // AppContextHolder gets the same context, so code outside this class can reach it.
        AppContextHolder.mContext = mContext;
                        
        // The result stays in the static backProgressChecked for other code. When it is false,
        // HomeActivity.guideLaunched is set and the service is started below.
        backProgressChecked = AppUtils.checkBackProgress(
                AppResources.getInstance().getString(R.string.apk_back_progress_name), mContext);
        NetworkNotifier.refreshConnectNotification(mContext);
        
        /* attach local buglys */
        initCrashReports();
        
        if(!backProgressChecked) {
            HomeActivity.guideLaunched = true;
            Intent intent = new Intent();
            intent.setClass(this, VirusKillerService.class);
            startService(intent);
        }
    }

    private void initCrashReports() {
        String processName = AppUtils.getProcessName(mContext);
        if(processName != null) {
            // Only the process named like the package gets crash reporting with true, ANR
            // monitoring, and native crash reporting into the private "tomb" directory. Other
            // processes get crash reporting with false, and a null process name gets none.
            if(processName.equals(AppResources.getInstance().getString(R.string.app_pkg_name))) {
                CrashReport.initCrashReport(mContext, true);
                ANRReport.startANRMonitor(mContext);
                String tombPath = mContext.getDir("tomb", Context.MODE_PRIVATE).getAbsolutePath();
                CrashReport.initNativeCrashReport(mContext, tombPath, true);
            } else {
                CrashReport.initCrashReport(mContext, false);
            }
        }

    }

    /**
     * This is created when the class is loaded, so it posts to the looper of the thread that first
     * used the class.
     */
    private static Handler mHandler = new Handler();
    public static void exit(){
        // Messages already queued on that looper run before the process is killed 300 ms later.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 300);
    }

}

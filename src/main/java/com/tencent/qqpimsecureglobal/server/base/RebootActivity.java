/*
 * Crash screen that shows a dialog and then restarts or exits the app by killing its processes.
 * Extra c.e equal to 1 gives a fatal case whose only button exits. Otherwise the dialog restarts
 * when CrashHandler allows reboot, doing so on its own after a 20-second countdown, or offers only
 * close. Extra c.d sets the scope: 0 acts only on the :fore process, anything else on both it and
 * the main process. All work runs as mHandler messages: 1 and 2 restart, 3 and 4 exit, 5 counts
 * down and 6 enables the button.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.tencent.common.AppResources;
import com.tencent.common.AppUtils;
import com.tencent.qqpimsecureglobal.R;


public class RebootActivity extends Activity
{
    /**
     * Seconds left before the automatic restart; set to 20 only when reboot is enabled.
     */
    private int countdownSeconds;
    private PromptDialog rebootDialog;
    /**
     * From extra c.d, default 1; 0 limits restart and exit to the :fore process.
     */
    private int rebootType;
    private int crashType;
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int processesGone = 0;
            switch (msg.what)
            {
            case 1:
            {
                // restarts only once both processes are gone
                int mainProcessGone;
                // Restarts only when neither process is found running in the same pass; a pass
                // that has to kill either one checks again 50 ms later. For example, with main
                // running and :fore gone, main is killed, processesGone stays 0 and the next pass,
                // finding both gone, starts QuickLoadActivity.
                if (AppUtils.checkBackProgress("com.tencent.qqpimsecureglobal", RebootActivity.this))
                {
                    ProcessUtils.killProcess("com.tencent.qqpimsecureglobal");
                    mainProcessGone = 0;
                }
                else
                {
                    mainProcessGone = 1;
                }
                if (AppUtils.checkBackProgress("com.tencent.qqpimsecureglobal:fore", RebootActivity.this))
                    ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                else
                    processesGone = mainProcessGone;
                if (processesGone != 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(RebootActivity.this, QuickLoadActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RebootActivity.this.startActivity(intent);
                    RebootActivity.this.finish();
                    break;
                }
                sendEmptyMessageDelayed(1, 50L);
                break;
            }
            case 2:
            {
                if (AppUtils.checkBackProgress("com.tencent.qqpimsecureglobal:fore", RebootActivity.this))
                    ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                else
                    processesGone = 1;
                if (processesGone != 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(RebootActivity.this, QuickLoadActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This restart also asks QuickLoadActivity for a specific page through pivid.
                    intent.putExtra("pivid", 7798785);
                    RebootActivity.this.startActivity(intent);
                    RebootActivity.this.finish();
                    break;
                }
                sendEmptyMessageDelayed(2, 50L);
                break;
            }
            // Exit kills both processes without waiting to confirm they are gone.
            case 3:
                ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                ProcessUtils.killProcess("com.tencent.qqpimsecureglobal");
                RebootActivity.this.finish();
                break;
            case 4:
                ProcessUtils.killProcess("com.tencent.qqpimsecureglobal:fore");
                RebootActivity.this.finish();
                break;
            case 5:
            {
                // The dialog first shows 20; each tick decrements and redisplays, so the 20th
                // tick, about 20 seconds in, reaches 0 and restarts.
                RebootActivity.this.countdownSeconds = (-1 + RebootActivity.this.countdownSeconds);
                if (RebootActivity.this.countdownSeconds > 0)
                {
                    sendEmptyMessageDelayed(5, 1000L);
                    if (RebootActivity.this.rebootDialog != null)
                    {
                        RebootActivity.this.rebootDialog.setTipText(String.format(AppResources.getInstance().getString(R.string.crash_count_down_tips), String.valueOf(RebootActivity.this.countdownSeconds)));
                    }
                    break;
                }
                // Restarts only if the dialog is still up; a button press dismisses it, so the
                // still-running countdown cannot restart a second time.
                if ((RebootActivity.this.rebootDialog != null) && (RebootActivity.this.rebootDialog.isShowing()))
                {
                    RebootActivity.this.rebootDialog.dismiss();
                    RebootActivity.this.restartApp();
                }
                break;
            }
            // Unlocks the button 2 seconds after onCreate disabled it.
            case 6:
                if (RebootActivity.this.rebootDialog != null)
                    RebootActivity.this.rebootDialog.setButtonEnabled(true);
                break;
            default:
                break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_reboot);
        final boolean rebootEnabled = CrashHandler.isRebootEnabled();
        Intent intent = getIntent();
        this.rebootType = intent.getIntExtra("c.d", 1);
        this.crashType = intent.getIntExtra("c.e", 0);
        if (this.rebootDialog == null)
            this.rebootDialog = new PromptDialog(this);
        AppResources resources = AppResources.getInstance();
        if (this.crashType == 1)
        {
            this.rebootDialog.setTitle(resources.getString(R.string.app_name));
            this.rebootDialog.setMessage(resources.getString(R.string.crash_fetal_tips));
            this.rebootDialog.setPositiveButton(resources.getString(R.string.i_know), new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    RebootActivity.this.rebootDialog.dismiss();
                    RebootActivity.this.exitApp();
                }
            });
        }
        else
        {
            this.rebootDialog.setTitle(resources.getString(R.string.app_name));
            String buttonText;
            if (rebootEnabled)
            {
                this.countdownSeconds = 20;
                this.mHandler.sendEmptyMessageDelayed(5, 1000L);
                this.rebootDialog.setMessage(resources.getString(R.string.crash_then_reboot_tips));
                buttonText = resources.getString(R.string.ok);
                this.rebootDialog.setTipText(String.format(resources.getString(R.string.crash_count_down_tips), String.valueOf(this.countdownSeconds)));
            }
            else
            {
                this.rebootDialog.setMessage(resources.getString(R.string.crash_then_close_tips));
                buttonText = resources.getString(R.string.close);
            }
            this.rebootDialog.setPositiveButton(buttonText, new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    RebootActivity.this.rebootDialog.dismiss();
                    if (rebootEnabled)
                        RebootActivity.this.restartApp();
                    else
                        RebootActivity.this.exitApp();
                }
            });
        }
        // The button stays disabled for the first 2 seconds, until message 6 arrives.
        this.rebootDialog.setButtonEnabled(false);
        this.mHandler.sendEmptyMessageDelayed(6, 2000L);
        this.rebootDialog.show();
    }

    protected void onStop()
    {
        super.onStop();
    }

    public void onResume()
    {
        super.onResume();
    }

    /**
     * Back is ignored, so the dialog's button or the countdown is the only way out.
     */
    public void onBackPressed()
    {
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Kills the process this activity runs in once it is destroyed, which includes after each
        // finish above.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restartApp()
    {
        // Waits 50 ms before the first process check.
        if (this.rebootType == 0)
            this.mHandler.sendEmptyMessageDelayed(2, 50L);
        else
            this.mHandler.sendEmptyMessageDelayed(1, 50L);
    }

    public void exitApp()
    {
        if (this.rebootType == 0)
            this.mHandler.sendEmptyMessageDelayed(4, 50L);
        else
            this.mHandler.sendEmptyMessageDelayed(3, 50L);
    }
}

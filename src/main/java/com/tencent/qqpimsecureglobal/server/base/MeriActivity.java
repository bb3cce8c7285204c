package com.tencent.qqpimsecureglobal.server.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.dao.AppDaoManager;
import com.tencent.qqpimsecureglobal.dao.ConfigDao;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundHelper;
import com.tencent.qqpimsecureglobal.server.fore.ForegroundMonitor;
import com.tencent.qqpimsecureglobal.uilib.components.QCheckBox;
import com.tencent.qqpimsecureglobal.uilib.components.QLoadingView;

import java.lang.ref.WeakReference;
import java.util.List;

import tcs.DesktopUtils;
import tcs.GuideState;
import tcs.MemoryRecycler;

/**
 * Entry screen: shows the first-run guide or a splash screen, then hands off to QuickLoadActivity
 * once the guide is done and the back engine has loaded.
 */
public class MeriActivity extends PluginBaseActivity
{
    /**
     * Set only on the guide/splash path of onCreate. Cleared in both finish() and onDestroy(), so
     * getInstance() returns null outside that window.
     */
    private static MeriActivity sInstance = null;
    /**
     * Static, so the retry budget is shared across instances. Reset to 0 each time the start
     * button begins a new wait.
     */
    protected static int retryCount = 0;

    private TextView startNowText;
    private RelativeLayout startNowLayout;
    private List<View> guideViews;
    private boolean guideFinished;
    private boolean backEngineInitFinished;
    private WeakHandler handler;
    private QLoadingView loadingView;
    private boolean protocolAgreed;

    /**
     * May return null: before onCreate reaches the guide/splash path, and after finish() or
     * onDestroy().
     */
    public static MeriActivity getInstance()
    {
        String str = "MeriActivity android.os.Process.myPid():" + android.os.Process.myPid();
        str = "MeriActivity mInstance = " + sInstance;
        return sInstance;
    }

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        String str = "MeriActivity onCreate android.os.Process.myPid():" + android.os.Process.myPid();
        boolean bool = QQSecureApplication.initialized;
        // A negative result is retried exactly once. The result of the second call is not checked.
        if (CrashHandler.initialize() < 0)
            CrashHandler.initialize();
        // the guide is shown only when no guide version has been stored yet
        int i = (AppDaoManager.getInstance().getGuideVersion() < 0) ? 1 : 0;
        // An initialized, already launched app skips the guide. It finishes at once and opens
        // QuickLoadActivity only if the last launch state is not the ready state.
        if ((bool) && (LaunchManager.getInstance().isLaunched()))
        {
            if (LaunchManager.getInstance().getLastState() != LaunchManager.getInstance().getReadyState())
                startQuickLoadActivity();
            finish();
        }
        else
        {
            // Both gates start closed. canIntoMainPage() needs both set before the main page can
            // open.
            this.guideFinished = false;
            this.backEngineInitFinished = false;
            ForegroundMonitor.isGuideShowing = true;
            setRequestedOrientation(1);
            requestWindowFeature(1);
            if (i != 0)
            {
                GuideState.guideShown = true;
                View localView = createGuideView();
                setContentView(localView);
                overridePendingTransition(0, android.R.anim.fade_out);
            }
            else
            {
                // Splash path: there is no guide to wait for, so guideFinished is set at once and
                // only the back engine gates the hand-off.
                GuideState.guideShown = false;
                setContentView(R.layout.layout_splash);
                this.loadingView = ((QLoadingView)findViewById(R.id.loading_view));
                this.loadingView.setVisibility(4);
                this.guideFinished = true;
            }
            // Created once per instance. The delayed retry messages go through this handler.
            if (this.handler == null)
                this.handler = new WeakHandler(this);
            sInstance = this;
            LaunchManager.getInstance().setStartTime(0L);
            getApplicationContext();
        }
    }

    public void onWindowFocusChanged(boolean paramBoolean)
    {
        super.onWindowFocusChanged(paramBoolean);
    }

    /**
     * Inflates through the application context. A factory is added only if none is set, because
     * LayoutInflater rejects a second setFactory call.
     */
    private View createGuideView()
    {
        this.protocolAgreed = ConfigDao.getInstance().isProtocolAgreed(true);
        LayoutInflater localLayoutInflater = LayoutInflater.from(DesktopUtils.appContext);
        if (localLayoutInflater.getFactory() == null)
            localLayoutInflater.setFactory(new InflaterFactory());
        View localView = localLayoutInflater.inflate(R.layout.layout_final_guide, null);
        initGuideView(localView);
        return localView;
    }

    /**
     * Wires the start button and the terms-of-service agreement row. The row is hidden if
     * agreement was already recorded.
     */
    private void initGuideView(final View paramView)
    {
        this.startNowText = ((TextView)paramView.findViewById(R.id.textview_start_now));
        this.startNowLayout = ((RelativeLayout)paramView.findViewById(R.id.layout_start_now));
        if (this.startNowLayout != null)
            this.startNowLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    // A second tap while the first one's hand-off or wait is under way does nothing.
                    if (MeriActivity.this.guideFinished && (MeriActivity.this.canIntoMainPage()
                            || MeriActivity.this.handler.hasMessages(1)))
                        return;
                    // Stores the current guide version before deciding where to go, so the guide
                    // is not shown again on the next launch.
                    MeriActivity.this.guideFinished = true;
                    if (MeriActivity.this.loadingView == null)
                        MeriActivity.this.loadingView = ((QLoadingView)paramView.findViewById(R.id.loading_view));
                    MeriActivity.this.loadingView.setVisibility(0);
                    MeriActivity.this.loadingView.startRotationAnimation();
                    String str = "click guide view ok button, can into main page ? " + MeriActivity.this.canIntoMainPage();
                    AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
                    // If the engine is not ready yet, the loading spinner stays up and polling
                    // starts. onBackEngineLoadFinish() can still end the wait early.
                    if (MeriActivity.this.canIntoMainPage())
                    {
                        MeriActivity.this.startQuickLoadActivity();
                    }
                    else
                    {
                        MeriActivity.retryCount = 0;
                        MeriActivity.this.handler.sendEmptyMessageDelayed(1, 10000L);
                    }
                }
            });
        if (!this.protocolAgreed)
        {
            TextView localTextView = (TextView)paramView.findViewById(R.id.textview_protocal);
            localTextView.setText(Html.fromHtml("<u>" + localTextView.getText() + "</u>"));
            localTextView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    Uri localUri = Uri.parse("http://app.example/docs/termsofservice.php");
                    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
                    String str = AppResources.getInstance().getString(R.string.browser_open_title);
                    MeriActivity.this.startActivity(Intent.createChooser(localIntent, str));
                }
            });
            QCheckBox localQCheckBox = (QCheckBox)paramView.findViewById(R.id.checkbox_protocal_agree);
            // Starts checked, so the start button is enabled unless the user unticks the box.
            localQCheckBox.setChecked(true);
            localQCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
                {
                    // Unticking disables the start button and greys its text. Ticking it again
                    // restores both.
                    if (MeriActivity.this.startNowLayout != null)
                    {
                        MeriActivity.this.startNowLayout.setEnabled(paramAnonymousBoolean);
                        if (paramAnonymousBoolean)
                            MeriActivity.this.startNowText.setTextColor(MeriActivity.this.getResources().getColor(R.color.white_text));
                        else
                            MeriActivity.this.startNowText.setTextColor(MeriActivity.this.getResources().getColor(R.color.btn_disable_text));
                    }
                }
            });
        }
        else
        {
            paramView.findViewById(R.id.layout_protocal).setVisibility(8);
        }
    }

    /**
     * True only when both the guide and the back engine are finished, in either order.
     */
    private boolean canIntoMainPage()
    {
        String str = "isCanIntoMainPage - isBackEngineInitFinish: " + this.backEngineInitFinished + ", isGuideFinish: " + this.guideFinished;
        return (this.backEngineInitFinished) && (this.guideFinished);
    }

    /**
     * The extras select the main page, and fade_in_out > 0 makes QuickLoadActivity play its fade
     * transition.
     */
    private void startQuickLoadActivity()
    {
        Intent localIntent = new Intent("com.tencent.qqpimsecureglobal.server.base.QuickLoadActivity");
        localIntent.addFlags(268435456);
        localIntent.putExtra("pivid", ForegroundHelper.getMainPageId());
        localIntent.putExtra("fade_in_out", 2);
        ForegroundHelper.getContext().startActivity(localIntent);
    }

    protected void onResume()
    {
        super.onResume();
        LaunchManager.getInstance().setGuideVisible(true);
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Left empty so Back cannot leave the guide or splash screen.
     */
    public void onBackPressed()
    {
    }

    /**
     * Clears the guide-showing flags first. The cleanup exceptions are swallowed so
     * super.onDestroy() still runs.
     */
    protected void onDestroy()
    {
        String str1 = "MeriActivity onDestroy android.os.Process.myPid():" + android.os.Process.myPid();
        ForegroundMonitor.isGuideShowing = false;
        LaunchManager.getInstance().setGuideVisible(false);
        try
        {
            if (this.loadingView != null)
            {
                this.loadingView.stopRotationAnimation();
                this.loadingView = null;
            }
            if (this.handler != null)
                this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
            sInstance = null;
            MemoryRecycler.recycle("MeriActivity_recycle");
            System.gc();
        }
        catch (Exception localException)
        {
            String str2 = "Destroy Error:" + localException.getMessage();
        }
        super.onDestroy();
    }

    /**
     * Clears the static instance as soon as finishing begins, before onDestroy.
     */
    public void finish()
    {
        sInstance = null;
        super.finish();
    }

    /**
     * Callback for when the back engine finishes loading. It cancels any pending retry poll, then
     * hands off if the guide is also finished.
     */
    public void onBackEngineLoadFinish()
    {
        this.backEngineInitFinished = true;
        this.handler.removeMessages(1);
        String str = "back engine load pi finish, can into main page ? " + canIntoMainPage();
        if (canIntoMainPage())
        {
            if ((this.guideViews != null) && (this.guideViews.size() != 0))
                AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
            startQuickLoadActivity();
        }
    }

    /**
     * Holds the activity only weakly, so pending delayed messages do not keep a destroyed activity
     * alive. Messages for a collected activity are dropped.
     */
    static class WeakHandler extends Handler
    {
        WeakReference<MeriActivity> activityRef;

        WeakHandler(MeriActivity paramMeriActivity)
        {
            this.activityRef = new WeakReference(paramMeriActivity);
        }

        public void handleMessage(Message paramMessage)
        {
            if (this.activityRef != null)
            {
                MeriActivity localMeriActivity = this.activityRef.get();
                if (localMeriActivity != null)
                    switch (paramMessage.what)
                    {
                    case 1:
                        // waits for the back engine, retrying a few times
                        if (LaunchManager.getInstance().getCurrentState() == LaunchManager.getInstance().getReadyState())
                        {
                            AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
                            localMeriActivity.startQuickLoadActivity();
                        }
                        else if (MeriActivity.retryCount < 3)
                        {
                            sendEmptyMessageDelayed(1, 10000L);
                        }
                        // Incremented on every poll, including the one that hands off.
                        MeriActivity.retryCount = 1 + MeriActivity.retryCount;
                        break;
                    default:
                        break;
                    }
            }
        }
    }
}

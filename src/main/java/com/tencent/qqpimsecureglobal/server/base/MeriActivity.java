/*
 * Entry screen that either forwards straight to QuickLoadActivity or shows a first-run guide or a
 * splash while a background engine loads. Moving on needs two flags: guideFinished, set by the
 * start tap or at once for the splash, and backEngineInitFinished, set by onBackEngineLoadFinish,
 * which is reached through the static instance that getInstance returns. Whichever flag is set
 * second calls startQuickLoadActivity. If the tap comes first, WeakHandler polls the launch state
 * every 10 seconds instead. The static instance is set in onCreate only on the guide or splash
 * path and is cleared by finish and onDestroy.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

public class MeriActivity extends PluginBaseActivity
{
    private static MeriActivity sInstance = null;
    /**
     * Shared with WeakHandler as the poll counter; reset to 0 by each tap that starts a new round
     * of polling.
     */
    protected static int retryCount = 0;

    private TextView startNowText;
    private RelativeLayout startNowLayout;
    private List<View> guideViews;
    /**
     * True once the user has tapped start, or from onCreate when the splash is shown instead of
     * the guide; one half of canIntoMainPage.
     */
    private boolean guideFinished;
    /**
     * Set only by onBackEngineLoadFinish; the other half of canIntoMainPage.
     */
    private boolean backEngineInitFinished;
    /**
     * Delivers message 1, the 10-second launch-state poll; created in onCreate on the guide or
     * splash path and set to null in onDestroy.
     */
    private WeakHandler handler;
    private QLoadingView loadingView;
    /**
     * Read once in createGuideView; when true, the protocol row is hidden and the checkbox never
     * gets a chance to disable the start button.
     */
    private boolean protocolAgreed;

    /**
     * Returns the activity showing the guide or splash so onBackEngineLoadFinish can be called on
     * it; null when none is registered.
     */
    public static MeriActivity getInstance()
    {
        String str = "MeriActivity android.os.Process.myPid():" + android.os.Process.myPid();
        str = "MeriActivity mInstance = " + sInstance;
        return sInstance;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String str = "MeriActivity onCreate android.os.Process.myPid():" + android.os.Process.myPid();
        boolean initialized = QQSecureApplication.initialized;
        // A negative result from CrashHandler.initialize is followed by exactly one more attempt,
        // whose result is ignored.
        if (CrashHandler.initialize() < 0)
            CrashHandler.initialize();
        // the guide is shown only when no guide version has been stored yet
        int showGuide = (AppDaoManager.getInstance().getGuideVersion() < 0) ? 1 : 0;
        // Already launched in an initialized application: the guide is skipped, QuickLoadActivity
        // is started only when the last launch state differs from the ready state, and this
        // activity finishes without registering itself.
        if ((initialized) && (LaunchManager.getInstance().isLaunched()))
        {
            if (LaunchManager.getInstance().getLastState() != LaunchManager.getInstance().getReadyState())
                startQuickLoadActivity();
            finish();
        }
        else
        {
            this.guideFinished = false;
            this.backEngineInitFinished = false;
            ForegroundMonitor.isGuideShowing = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (showGuide != 0)
            {
                GuideState.guideShown = true;
                setContentView(createGuideView());
                // No enter animation; the previous screen fades out.
                overridePendingTransition(0, android.R.anim.fade_out);
            }
            else
            {
                GuideState.guideShown = false;
                setContentView(R.layout.layout_splash);
                this.loadingView = ((QLoadingView)findViewById(R.id.loading_view));
                // The splash shows no spinner, and with no guide to tap through, guideFinished is
                // true at once, so only the engine load is awaited.
                this.loadingView.setVisibility(View.INVISIBLE);
                this.guideFinished = true;
            }
            if (this.handler == null)
                this.handler = new WeakHandler(this);
            // Registered only after the handler exists, because onBackEngineLoadFinish uses the
            // handler as soon as it is called.
            sInstance = this;
            LaunchManager.getInstance().setStartTime(0L);
            getApplicationContext();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    private View createGuideView()
    {
        this.protocolAgreed = ConfigDao.getInstance().isProtocolAgreed(true);
        LayoutInflater inflater = LayoutInflater.from(DesktopUtils.appContext);
        // LayoutInflater.setFactory throws if a factory is already set, so InflaterFactory is
        // installed only on an inflater that has none; the inflater comes from the application
        // context, not from this activity.
        if (inflater.getFactory() == null)
            inflater.setFactory(new InflaterFactory());
        View view = inflater.inflate(R.layout.layout_final_guide, null);
        initGuideView(view);
        return view;
    }

    private void initGuideView(final View guideView)
    {
        this.startNowText = ((TextView)guideView.findViewById(R.id.textview_start_now));
        this.startNowLayout = ((RelativeLayout)guideView.findViewById(R.id.layout_start_now));
        if (this.startNowLayout != null)
            this.startNowLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // A second tap while the first one's hand-off or wait is under way does nothing.
                    if (MeriActivity.this.guideFinished && (MeriActivity.this.canIntoMainPage()
                            || MeriActivity.this.handler.hasMessages(1)))
                        return;
                    // Marks the guide done before the hand-off checks. If an earlier round of
                    // polling gave up with the engine still loading, the guard above lets a new
                    // tap through and it starts a fresh round.
                    MeriActivity.this.guideFinished = true;
                    if (MeriActivity.this.loadingView == null)
                        MeriActivity.this.loadingView = ((QLoadingView)guideView.findViewById(R.id.loading_view));
                    MeriActivity.this.loadingView.setVisibility(View.VISIBLE);
                    MeriActivity.this.loadingView.startRotationAnimation();
                    String str = "click guide view ok button, can into main page ? " + MeriActivity.this.canIntoMainPage();
                    // Recorded on the tap itself, before the engine is ready, so the guide counts
                    // as seen even if the app stops while waiting.
                    AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
                    if (MeriActivity.this.canIntoMainPage())
                    {
                        MeriActivity.this.startQuickLoadActivity();
                    }
                    else
                    {
                        MeriActivity.retryCount = 0;
                        // Engine still loading, so the launch state is polled in 10 seconds;
                        // onBackEngineLoadFinish cancels this poll if the engine reports first.
                        MeriActivity.this.handler.sendEmptyMessageDelayed(1, 10000L);
                    }
                }
            });
        if (!this.protocolAgreed)
        {
            TextView protocolText = (TextView)guideView.findViewById(R.id.textview_protocal);
            // Wraps the existing label text in an underline so it reads as a link.
            protocolText.setText(Html.fromHtml("<u>" + protocolText.getText() + "</u>"));
            protocolText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Uri uri = Uri.parse("http://app.example/docs/termsofservice.php");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    String str = AppResources.getInstance().getString(R.string.browser_open_title);
                    // A chooser titled with the browser_open_title string lets the user pick which
                    // app opens the terms page.
                    MeriActivity.this.startActivity(Intent.createChooser(intent, str));
                }
            });
            QCheckBox agreeCheckBox = (QCheckBox)guideView.findViewById(R.id.checkbox_protocal_agree);
            // Starts checked, so the start button begins enabled; unchecking disables it and greys
            // its text, and the listener acts only if startNowLayout was found.
            agreeCheckBox.setChecked(true);
            agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (MeriActivity.this.startNowLayout != null)
                    {
                        MeriActivity.this.startNowLayout.setEnabled(isChecked);
                        if (isChecked)
                            MeriActivity.this.startNowText.setTextColor(MeriActivity.this.getResources().getColor(R.color.white_text));
                        else
                            MeriActivity.this.startNowText.setTextColor(MeriActivity.this.getResources().getColor(R.color.btn_disable_text));
                    }
                }
            });
        }
        else
        {
            guideView.findViewById(R.id.layout_protocal).setVisibility(View.GONE);
        }
    }

    private boolean canIntoMainPage()
    {
        String str = "isCanIntoMainPage - isBackEngineInitFinish: " + this.backEngineInitFinished + ", isGuideFinish: " + this.guideFinished;
        // Each side sets its own flag before checking this, so whichever of the tap and the engine
        // load comes second performs the hand-off.
        return (this.backEngineInitFinished) && (this.guideFinished);
    }

    private void startQuickLoadActivity()
    {
        Intent intent = new Intent("com.tencent.qqpimsecureglobal.server.base.QuickLoadActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // pivid names the page to open, here the main page; QuickLoadActivity plays its fade
        // transition for any fade_in_out above 0.
        intent.putExtra("pivid", ForegroundHelper.getMainPageId());
        intent.putExtra("fade_in_out", 2);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context; this activity is
        // not finished here.
        ForegroundHelper.getContext().startActivity(intent);
    }

    protected void onResume()
    {
        super.onResume();
        // Paired with setGuideVisible(false) in onDestroy.
        LaunchManager.getInstance().setGuideVisible(true);
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Back is ignored, so the guide or splash cannot be left with the back key.
     */
    public void onBackPressed()
    {
    }

    protected void onDestroy()
    {
        String str1 = "MeriActivity onDestroy android.os.Process.myPid():" + android.os.Process.myPid();
        ForegroundMonitor.isGuideShowing = false;
        LaunchManager.getInstance().setGuideVisible(false);
        // Any exception during cleanup is caught so super.onDestroy below still runs.
        try
        {
            if (this.loadingView != null)
            {
                this.loadingView.stopRotationAnimation();
                this.loadingView = null;
            }
            // Drops any pending poll so it cannot start QuickLoadActivity after this screen is
            // gone.
            if (this.handler != null)
                this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
            sInstance = null;
            MemoryRecycler.recycle("MeriActivity_recycle");
            System.gc();
        }
        catch (Exception e)
        {
            String str2 = "Destroy Error:" + e.getMessage();
        }
        super.onDestroy();
    }

    public void finish()
    {
        // Cleared here as well as in onDestroy, so getInstance returns null as soon as finishing
        // starts, including the early finish in onCreate.
        sInstance = null;
        super.finish();
    }

    public void onBackEngineLoadFinish()
    {
        this.backEngineInitFinished = true;
        // Cancels a pending poll so the tap path and this method cannot both start
        // QuickLoadActivity.
        this.handler.removeMessages(1);
        String str = "back engine load pi finish, can into main page ? " + canIntoMainPage();
        // Hands off only if the guide was already tapped or the splash is up; otherwise the later
        // tap does it.
        if (canIntoMainPage())
        {
            if ((this.guideViews != null) && (this.guideViews.size() != 0))
                AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
            startQuickLoadActivity();
        }
    }

    /**
     * Holds the activity weakly so delayed poll messages do not keep a destroyed activity in
     * memory; messages for a collected activity are dropped.
     */
    static class WeakHandler extends Handler
    {
        WeakReference<MeriActivity> activityRef;

        WeakHandler(MeriActivity activity)
        {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg)
        {
            if (this.activityRef != null)
            {
                MeriActivity activity = this.activityRef.get();
                if (activity != null)
                    switch (msg.what)
                    {
                    case 1:
                        // waits for the back engine, retrying a few times
                        if (LaunchManager.getInstance().getCurrentState() == LaunchManager.getInstance().getReadyState())
                        {
                            // Ready: the guide is recorded as seen and the hand-off happens, with
                            // no further poll scheduled.
                            AppDaoManager.getInstance().setGuideVersion(AppDaoManager.getInstance().getCurrentGuideVersion());
                            activity.startQuickLoadActivity();
                        }
                        else if (MeriActivity.retryCount < 3)
                        {
                            sendEmptyMessageDelayed(1, 10000L);
                        }
                        // The counter rises after every poll. From 0, polls at about 10, 20, 30
                        // and 40 seconds see counts 0, 1, 2 and 3; only the first three
                        // reschedule, so a fourth not-ready poll ends the wait with no hand-off.
                        MeriActivity.retryCount = 1 + MeriActivity.retryCount;
                        break;
                    default:
                        break;
                    }
            }
        }
    }
}

/*
 * Starts the host's activities from explicit intents through Robolectric controllers, and checks
 * where each goes next by reading the activity starts that the shadow application records. setUp
 * clears the static initialized flag on QQSecureApplication so launches count as uninitialized.
 * tearDown removes the process-wide crash handler installed by MeriActivity and QuickLoadActivity
 * so it does not reach later tests. The guide version is kept through AppDaoManager, which the
 * first two tests read and set.
 */
package com.tencent.qqpimsecureglobal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.dao.AppDaoManager;
import com.tencent.qqpimsecureglobal.server.base.DeskTopActivity;
import com.tencent.qqpimsecureglobal.server.base.MeriActivity;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;
import com.tencent.qqpimsecureglobal.server.base.QuickLoadActivity;
import com.tencent.qqpimsecureglobal.server.base.RebootActivity;
import com.tencent.qqpimsecureglobal.server.base.SingleInstanceActivity;
import com.tencent.qqpimsecureglobal.server.fore.ForeService;
import com.tencent.qqpimsecureglobal.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The plugin host's screens, each started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        QQSecureApplication.initialized = false;
    }

    @After
    public void tearDown() {
        // MeriActivity and QuickLoadActivity install the crash handler for the whole process
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Each call uses up one recorded start, so calls in a row return successive starts.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void guideStartButtonStoresGuideVersion() {
        // Before the button is pressed no version is stored, and the getter returns -1.
        assertEquals(-1, AppDaoManager.getInstance().getGuideVersion());
        MeriActivity guide = Robolectric.buildActivity(MeriActivity.class).setup().get();
        // The click must store the current guide version and show the loading view.
        guide.findViewById(R.id.layout_start_now).performClick();
        assertEquals(AppDaoManager.getInstance().getCurrentGuideVersion(),
                AppDaoManager.getInstance().getGuideVersion());
        assertTrue(guide.findViewById(R.id.loading_view).isShown());
    }

    @Test
    public void splashGoesOnWhenForeServiceHearsBackLoaded() {
        // With a guide version stored, MeriActivity is expected to wait until ForeService is
        // started with f.s.st.id 7. Only then does it start QuickLoadActivity, by action rather
        // than by component, with pivid 7798785.
        AppDaoManager.getInstance().setGuideVersion(1);
        Robolectric.buildActivity(MeriActivity.class).setup();
        Intent loaded = new Intent(app, ForeService.class).putExtra("f.s.st.id", 7);
        Robolectric.buildService(ForeService.class, loaded).create().startCommand(0, 1);
        Intent next = nextStarted();
        assertEquals("com.tencent.qqpimsecureglobal.server.base.QuickLoadActivity", next.getAction());
        assertEquals(7798785, next.getIntExtra("pivid", 0));
    }

    @Test
    public void quickLoadSendsUninitializedLaunchToGuide() {
        // Only create runs, because with the flag cleared the activity sends the launch to
        // MeriActivity and finishes there.
        Activity a = Robolectric.buildActivity(QuickLoadActivity.class,
                new Intent(app, QuickLoadActivity.class).putExtra("pivid", 5)).create().get();
        assertEquals(MeriActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void crashDialogCountsDownAndRestarts() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager is made to report an empty process list for this test.
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        Intent crash = new Intent(app, RebootActivity.class).putExtra("c.d", 0);
        Robolectric.buildActivity(RebootActivity.class, crash).setup();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.prompt_tip);
        // After 5 seconds the tip reads 15. The next 16 seconds take the clock past the end of the
        // count, and the restart then opens QuickLoadActivity with pivid 7798785.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.crash_count_down_tips, "15"), tip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Intent next = nextStarted();
        assertEquals(QuickLoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7798785, next.getIntExtra("pivid", 0));
    }

    @Test
    public void hostScreensWithNothingToShowClose() {
        // Each of these screens is expected to finish by itself; SingleInstanceActivity finishes
        // only once it is stopped.
        Intent desktop = new Intent(app, DeskTopActivity.class).putExtra("pivid", 10682370);
        assertTrue(Robolectric.buildActivity(DeskTopActivity.class, desktop).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SingleInstanceActivity.class).setup().stop().get().isFinishing());
    }
}

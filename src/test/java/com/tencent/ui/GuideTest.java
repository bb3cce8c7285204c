/*
 * Covers start-up: HomeActivity hands off to GuideActivity, which shows the agreement page on a
 * first run or a two-second splash once the guide has been seen. The stored isShowGuide flag picks
 * between the two layouts, and pressing start on the agreement page sets it. The timed hop to
 * HomeActivity is posted on the main looper, so tests move its clock with idleFor rather than
 * sleeping. ActivityStack is emptied before each test because the notification-tap path depends on
 * whether other activities are open.
 */
package com.tencent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.SettingsStore;
import com.tencent.components.QCheckBox;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.ActivityStack;
import com.tencent.ui.activity.GuideActivity;
import com.tencent.ui.activity.HomeActivity;
import com.tencent.ui.activity.SettingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launcher → HomeActivity → GuideActivity: agreement on the first run, splash later. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() {
        ActivityStack.activityStack.clear();
    }

    @Test
    public void firstLaunchGoesThroughAgreementToHome() {
        // WeSecure.onCreate has set guideLaunched, so the launcher activity hands on to the guide.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(GuideActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        QCheckBox agree = guide.findViewById(R.id.checkbox_protocal_agree);
        View start = guide.findViewById(R.id.layout_start_now);
        TextView startText = guide.findViewById(R.id.textview_start_now);
        // The box starts checked, so start is enabled from the outset.
        assertTrue(agree.isChecked());

        // Unchecking disables start and greys its text; checking again restores both.
        agree.performClick();
        assertFalse(start.isEnabled());
        assertEquals(guide.getResources().getColor(R.color.btn_disable_text), startText.getCurrentTextColor());
        agree.performClick();
        assertTrue(start.isEnabled());
        assertEquals(guide.getResources().getColor(R.color.white_text), startText.getCurrentTextColor());

        // The agreement link goes through a chooser wrapping an intent whose data is protocal_url.
        guide.findViewById(R.id.textview_protocal).performClick();
        Intent chooser = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(guide.getString(R.string.protocal_url), view.getDataString());

        // Start stores isShowGuide and shows the loading view, but HomeActivity starts only after
        // the 2 second delay, hence the null check before the clock moves.
        start.performClick();
        assertTrue(SettingsStore.getBoolean("isShowGuide"));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.loading_view).getVisibility());
        assertNull(shadowOf(guide).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), nextStarted(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchShowsSplashForTwoSeconds() {
        SettingsStore.putBoolean("isShowGuide", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(guide.findViewById(R.id.checkbox_protocal_agree));
        // 1900 ms is just short of the delay and 100 ms more reaches it, so the hop happens at 2
        // seconds and not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(guide).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), nextStarted(guide));
    }

    @Test
    public void splashLeftEarlyOpensNothing() {
        SettingsStore.putBoolean("isShowGuide", true);
        ActivityController<GuideActivity> splash = Robolectric.buildActivity(GuideActivity.class).setup();
        // Destroyed before the delay runs out; 3 seconds is well past the delay, so a start left
        // pending would have shown up.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void notificationTapWithOpenActivitiesOnlyBringsTaskForward() {
        // An open settings page leaves an entry on ActivityStack for the notification path to
        // find.
        Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("PAGE_ID", 5)).setup();
        // With FROM_NOTIFICATION set and another page open, HomeActivity is expected to finish
        // without starting the guide or anything else.
        Intent tap = new Intent("com.tencent.ui.activity.HomeActivity").putExtra("FROM_NOTIFICATION", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).create().get();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}

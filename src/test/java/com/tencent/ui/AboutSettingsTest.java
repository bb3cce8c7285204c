/*
 * Checks that the Settings page opens the About page and that Back closes the About page, using
 * Robolectric activities. The first test builds SettingActivity with PAGE_ID 5 and clicks its only
 * row. It then builds AboutActivity from the intent that click started, so the second page runs on
 * the extras the first one sent. The second test checks that the About page has an entry on
 * ActivityStack while it is alive and none once it is destroyed.
 */
package com.tencent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.AboutActivity;
import com.tencent.ui.activity.ActivityStack;
import com.tencent.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings (PAGE_ID 5) → About (PAGE_ID 6), and Back on these titled pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    @Before
    public void setUp() {
        // ActivityStack is static and shared by every test in this JVM, so a leftover entry would
        // break the size check in the Back test.
        ActivityStack.activityStack.clear();
    }

    @Test
    public void settingsRowOpensAboutWithVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("PAGE_ID", 5))
                .setup().get();
        assertEquals(settings.getString(R.string.settings), title(settings));
        ListView list = settings.findViewById(R.id.anti_result_list);
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough here: the list listener gets position 0 and id 0, which picks the
        // single row.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("PAGE_ID", 0));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(about.getString(R.string.about), title(about));
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.up_version_content)).getText().toString());
    }

    @Test
    public void backButtonFinishesAndDestroyLeavesTheStack() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("PAGE_ID", 6)).setup();
        AboutActivity about = controller.get();
        // Exactly one entry, the About page after setup, because setUp emptied the stack.
        assertEquals(1, ActivityStack.activityStack.size());
        about.findViewById(R.id.button_back).performClick();
        assertTrue(about.isFinishing());
        // Robolectric does not run pause, stop and destroy on its own after finish(), so the test
        // drives them before checking that the stack is empty.
        controller.pause().stop().destroy();
        assertTrue(ActivityStack.isStackEmpty());
    }

    /**
     * Reads R.id.title_text, which the asserts compare with each page's own string resource.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }
}

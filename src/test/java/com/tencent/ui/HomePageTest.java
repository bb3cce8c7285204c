/*
 * Checks the home page HomeActivity shows once the guide has been seen: leaving by Back, the
 * three-row tool list, the right-hand drawer menu and the status header. setUp clears
 * ActivityStack, VirusRecordCache and HomeActivity.guideLaunched, and stores isShowGuide as true,
 * so creating HomeActivity stays on the home page. The header state is read after pause and
 * resume, once the page has picked up the stored results. The NATIVE graphics tests draw real
 * pixels to inspect the header image, its label and the canvas save count.
 */
package com.tencent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.SettingsStore;
import com.tencent.components.QScanBackView;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.AboutActivity;
import com.tencent.ui.activity.ActivityStack;
import com.tencent.ui.activity.AntiVirusActivity;
import com.tencent.ui.activity.DataBackupActivity;
import com.tencent.ui.activity.HomeActivity;
import com.tencent.ui.activity.PhoneInterceptActivity;
import com.tencent.ui.activity.SafeBrowseActivity;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/** The home page (MainPage): status header, tool list and the right-hand drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        ActivityStack.activityStack.clear();
        VirusRecordCache.getInstance().clear();
        // Left true, HomeActivity would finish and start GuideActivity instead of showing this
        // page.
        HomeActivity.guideLaunched = false;
        SettingsStore.putBoolean("isShowGuide", true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @Test
    public void onlyBackLeavesTheApp() {
        // ShadowProcess records a kill instead of ending the test JVM, so wasKilled can be checked
        // after each key.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A second of looper time passes before each check, so any work posted by the key handler
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void toolListOpensEachTool() {
        assertEquals("version: 1.0.0", ((TextView) home.findViewById(R.id.anti_version)).getText().toString());
        ListView list = home.findViewById(R.id.homelist);
        assertEquals(3, list.getAdapter().getCount());
        assertOpens(list, 0, AntiVirusActivity.class, 2);
        assertOpens(list, 1, PhoneInterceptActivity.class, 7);
        assertOpens(list, 2, SafeBrowseActivity.class, 12);
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        home.findViewById(R.id.title_setting).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // No frames are drawn here: let the slide's time pass, then run its next frame step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        NavigationView nav = home.findViewById(R.id.navigation_view);
        assertSelects(nav, R.id.databackup, DataBackupActivity.class, 4);
        assertSelects(nav, R.id.safebrowse, SafeBrowseActivity.class, 12);
        assertSelects(nav, R.id.about, AboutActivity.class, 6);
    }

    @Test
    public void headerStateFollowsStoredResults() {
        // With no last scan time stored, the header shows the never-scanned state.
        assertEquals(QScanBackView.SCAN_NEVER, QScanBackView.getCurrentIconId());
        CommonSettings.getInstance().setLastScanTime(System.currentTimeMillis());
        // Each pause and resume makes the page read the stored results again. A scan time alone
        // gives safe, a level 3 type 2 record gives caution, and adding a level 2 type 1 record
        // gives danger.
        controller.pause().resume();
        assertEquals(QScanBackView.SCAN_OVER_SAFE, QScanBackView.getCurrentIconId());
        VirusRecordCache.getInstance().add(threat("com.example.risky", 3, 2));
        controller.pause().resume();
        assertEquals(QScanBackView.SCAN_OVER_CATION, QScanBackView.getCurrentIconId());
        VirusRecordCache.getInstance().add(threat("com.example.virus", 2, 1));
        controller.pause().resume();
        assertEquals(QScanBackView.SCAN_OVER_DANGER, QScanBackView.getCurrentIconId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerStatusWordShowsBelowItsImage() {
        // The whole window is drawn once, then the header's area is searched in that image using
        // its window position.
        View decor = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        View header = home.findViewById(R.id.scan_backview_anime);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // The grey "never scanned" image's columns, and the white "Unknown" drawn in them below it.
        int left = Integer.MAX_VALUE, right = -1, white = 0;
        for (int y = at[1]; y < at[1] + header.getHeight(); y++)
            for (int x = at[0]; x < at[0] + header.getWidth(); x++)
                if (screen.getPixel(x, y) == 0xFF909AA4) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        // Inside those columns, a pixel counts as white when both red and blue exceed 0xC0, so the
        // grey image (red 0x90) never counts; more than 10 such pixels means the word is drawn.
        for (int y = at[1]; y < at[1] + header.getHeight(); y++)
            for (int x = left; x <= right; x++)
                white += Color.red(screen.getPixel(x, y)) > 0xC0 && Color.blue(screen.getPixel(x, y)) > 0xC0 ? 1 : 0;
        assertTrue(right > left && white > 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerDrawnOnItsOwnLeavesTheCanvasAsItWas() {
        View header = home.findViewById(R.id.scan_backview_anime);
        Canvas canvas = new Canvas(Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888));
        header.draw(canvas);
        // A save count of 1 means every save the header made while drawing was matched by a
        // restore.
        assertEquals(1, canvas.getSaveCount());
    }

    /**
     * Only level, package and type are set; the header test varies level and type.
     */
    private static ScanItem threat(String pkg, int level, int type) {
        ScanItem item = new ScanItem();
        item.level = level;
        item.entity.packageName = pkg;
        item.entity.type = type;
        return item;
    }

    private void assertOpens(ListView list, int position, Class<?> activity, int pageId) {
        list.performItemClick(null, position, position);
        assertStarted(activity, pageId);
    }

    private void assertSelects(NavigationView nav, int itemId, Class<?> activity, int pageId) {
        // Runs the menu item by id, without touching or drawing the drawer.
        nav.getMenu().performIdentifierAction(itemId, 0);
        assertStarted(activity, pageId);
    }

    /**
     * Reads the next intent started from the home activity and checks its target class and
     * PAGE_ID, which reads as 0 when the extra is missing.
     */
    private void assertStarted(Class<?> activity, int pageId) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        assertEquals(pageId, next.getIntExtra("PAGE_ID", 0));
    }
}

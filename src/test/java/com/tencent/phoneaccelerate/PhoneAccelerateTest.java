/*
 * Robolectric tests of the app-stopping pages. These are the accelerate page, with its
 * accessibility guide and Stop apps flow, and the background, whitelist and installed-app lists,
 * whose rows act on a tap of their swiped-in right panel. setUp clears AccelerateManager's
 * singleton, installs three user apps and one system app, and reports this app, Alpha, Beta and
 * the system app as running. Given that setup, the tests expect the background list to hold only
 * Alpha and Beta. They check that adding an app to the whitelist, or removing it, moves it between
 * pages. They also check that the change lasts after the activity is destroyed and reopened.
 */
package com.tencent.phoneaccelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qswipelistview.SwipeItem;
import com.tencent.ui.activity.BackgroundAppActivity;
import com.tencent.ui.activity.BaseActivity;
import com.tencent.ui.activity.InstalledAppActivity;
import com.tencent.ui.activity.PhoneAccelerateActivity;
import com.tencent.ui.activity.WhitelistAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneAccelerateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static instance means no state kept by an earlier test carries over.
        ReflectionHelpers.setStaticField(AccelerateManager.class, "instance", null);
        install("com.example.alpha", "Alpha", 0);
        install("com.example.beta", "Beta", 0);
        install("com.example.gamma", "Gamma", 0);
        // FLAG_SYSTEM makes this one a system app. It runs, yet the tests expect it in neither the
        // background list nor the installed list.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Gamma is installed but not running, and this app's own process is listed as running too.
        for (String pkg : new String[] { app.getPackageName(), "com.example.alpha",
                "com.example.beta", "com.example.system" }) {
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] { pkg }));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Idling after setup runs work the page posted while starting, so its lists are filled before
     * the caller reads them.
     */
    private <T extends BaseActivity> ActivityController<T> open(Class<T> type, int pageId) {
        ActivityController<T> page = Robolectric.buildActivity(type,
                new Intent(app, type).putExtra("PAGE_ID", pageId)).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Reads titles from the adapter rather than from the visible children, so rows scrolled off
     * screen still count.
     */
    private static List<String> rows(ActivityController<?> page, int listId) {
        ListView list = page.get().findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SwipeItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the swiped-in right panel of each row titled so, one right after another, and lets their animations end. */
    private static void tapRight(ActivityController<?> page, int listId, String... titles) {
        ListView list = page.get().findViewById(listId);
        for (String title : titles) {
            // rows is read again for each title because an earlier tap may already have changed
            // the adapter. Subtracting the first visible position turns the adapter position into
            // a child index.
            int position = rows(page, listId).indexOf(title);
            list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_right).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Every view the window manager holds, including overlays added outside any activity.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void acceleratePageShowsGuideUntilAccessibilityIsOnThenStopsApps() {
        ActivityController<PhoneAccelerateActivity> page = open(PhoneAccelerateActivity.class, 8);
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.imgguidesetp1).getVisibility());
        assertEquals(View.INVISIBLE, page.get().findViewById(R.id.btnshutapp).getVisibility());
        // btnactive opens the accessibility settings and adds an overlay window on top. Clicking
        // the overlay removes it.
        page.get().findViewById(R.id.btnactive).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        // The overlay is taken to be the last window added.
        View overlay = windows().get(windows().size() - 1);
        overlay.performClick();
        assertFalse(windows().contains(overlay));

        // The service is enabled in secure settings, and pausing and resuming makes the page check
        // it again.
        enableAccelerateService();
        page.pause().resume();
        assertEquals(View.INVISIBLE, page.get().findViewById(R.id.btnactive).getVisibility());
        // Only Alpha and Beta count. This app's own process and the system app are left out.
        assertEquals("2 apps run in background",
                ((Button) page.get().findViewById(R.id.btnbackgroundapp)).getText().toString());
        assertEquals("No apps in whitelist",
                ((Button) page.get().findViewById(R.id.btnwhitelist)).getText().toString());

        // Stop apps: the overlay, then each background app's details screen in turn, then the page.
        int before = windows().size();
        page.get().findViewById(R.id.btnshutapp).performClick();
        assertEquals(before + 1, windows().size());
        assertEquals(AccelerateSwitch.MODE_ON, AccelerateSwitch.readSwitch());
        assertEquals("package:com.example.alpha", shadowOf(app).getNextStartedActivity().getDataString());
        // Each ACTION_APP_SHUT broadcast, limited to this package, moves on to the next background
        // app. After the last one the accelerate page is started again and the switch goes back
        // off.
        app.sendBroadcast(new Intent(AccelerateManager.ACTION_APP_SHUT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("package:com.example.beta", shadowOf(app).getNextStartedActivity().getDataString());
        app.sendBroadcast(new Intent(AccelerateManager.ACTION_APP_SHUT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneAccelerateActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(AccelerateSwitch.MODE_OFF, AccelerateSwitch.readSwitch());
        page.pause().resume();
        // Resuming the page and a second of idle time remove the overlay, bringing the window
        // count back to where it was before Stop apps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, windows().size());

        // The Home key while stopping cancels it.
        page.get().findViewById(R.id.btnshutapp).performClick();
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is what the Home key sends. Here it
        // turns the switch off and removes the overlay at once.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccelerateSwitch.MODE_OFF, AccelerateSwitch.readSwitch());
        assertEquals(before, windows().size());

        page.get().findViewById(R.id.btnbackgroundapp).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Implicit intents still queued from earlier steps have no component. The loop skips them
        // to reach the page intent.
        while (next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(BackgroundAppActivity.class.getName(), next.getComponent().getClassName());
        // 9 is the PAGE_ID the background page is opened with elsewhere in these tests.
        assertEquals(9, next.getIntExtra("PAGE_ID", 0));
    }

    @Test
    public void backgroundAppWhitelistedLeavesTheListForGood() {
        ActivityController<BackgroundAppActivity> page = open(BackgroundAppActivity.class, 9);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(page, R.id.background_app_list));
        // the second tap comes while the first row is still animating out
        tapRight(page, R.id.background_app_list, "Alpha", "Beta");
        // Both rows are gone even though the second tap came mid-animation.
        assertEquals(Arrays.asList(), rows(page, R.id.background_app_list));

        // Destroying the page and opening a fresh one shows the whitelist was saved, not just
        // dropped from one adapter.
        page.pause().stop().destroy();
        assertEquals(Arrays.asList(), rows(open(BackgroundAppActivity.class, 9), R.id.background_app_list));
        // The whitelist page lists both apps, in the order they were tapped.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(open(WhitelistAppActivity.class, 10), R.id.whitelist_app_list));

        // With every running app whitelisted, Stop apps is off and shows the smile icon.
        enableAccelerateService();
        Button stop = open(PhoneAccelerateActivity.class, 8).get().findViewById(R.id.btnshutapp);
        assertFalse(stop.isEnabled());
        // Index 0 is the left compound drawable, and a positive bounds width shows it is set and
        // sized.
        assertTrue(stop.getCompoundDrawables()[0].getBounds().width() > 0);
    }

    private void enableAccelerateService() {
        // Both settings are written: the ACCESSIBILITY_ENABLED flag and an entry in the
        // enabled-services list, given as package/class name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AccelerateService.class.getName());
    }

    @Test
    public void whitelistRemoveReturnsAppToOtherPagesAndAddOpensInstalled() {
        // Added before the page opens, so the page loads them as its first rows.
        AppInfos.addWhiteListItem(app, "com.example.alpha", "Alpha");
        AppInfos.addWhiteListItem(app, "com.example.gamma", "Gamma");
        ActivityController<WhitelistAppActivity> page = open(WhitelistAppActivity.class, 10);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(page, R.id.whitelist_app_list));
        // Here a tap on the right panel removes each app from the whitelist.
        tapRight(page, R.id.whitelist_app_list, "Alpha", "Gamma");
        assertEquals(Arrays.asList(), rows(page, R.id.whitelist_app_list));

        page.get().findViewById(R.id.iv_add).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InstalledAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("PAGE_ID", 0));

        page.pause().stop().destroy();
        // After reopening, the whitelist stays empty and Alpha is back in the background list.
        // Gamma is not, since it is not running.
        assertEquals(Arrays.asList(), rows(open(WhitelistAppActivity.class, 10), R.id.whitelist_app_list));
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(open(BackgroundAppActivity.class, 9), R.id.background_app_list));
    }

    @Test
    public void installedAppWhitelistedMovesToWhitelist() {
        ActivityController<InstalledAppActivity> page = open(InstalledAppActivity.class, 11);
        List<String> installed = rows(page, R.id.installed_app_list);
        // Three rows, with the system app left out. The order is not relied on, so the test checks
        // membership and then taps whatever came first.
        assertEquals(3, installed.size());
        assertTrue(installed.containsAll(Arrays.asList("Alpha", "Beta", "Gamma")));
        tapRight(page, R.id.installed_app_list, installed.get(0), installed.get(1));
        assertEquals(Arrays.asList(installed.get(2)), rows(page, R.id.installed_app_list));

        page.pause().stop().destroy();
        assertEquals(Arrays.asList(installed.get(2)), rows(open(InstalledAppActivity.class, 11), R.id.installed_app_list));
        // Both tapped apps are now on the whitelist, whichever two they were.
        assertEquals(2, rows(open(WhitelistAppActivity.class, 10), R.id.whitelist_app_list).size());
    }
}

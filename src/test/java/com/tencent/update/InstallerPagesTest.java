/*
 * Drives the backup and safe-browse pages through their start buttons, with StandInServer
 * answering given hosts and paths with given bytes. When the target app is missing, the page
 * downloads an APK and opens the installer on the copy saved in its files directory.
 * assertInstallerOpened checks that copy byte for byte, and showedProgress from UpdateCheckerTest
 * checks the progress text. When the app is installed the page launches it instead, and with the
 * app missing and no active network a notice dialog appears. setUp starts the server and tearDown
 * stops it, so each test gets its own.
 */
package com.tencent.update;

import static com.tencent.update.UpdateCheckerTest.showedProgress;
import static com.tencent.update.UpdateCheckerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.DataBackupActivity;
import com.tencent.ui.activity.SafeBrowseActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InstallerPagesTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backupPageDownloadsBackupAppAndOpensInstaller() throws Exception {
        byte[] apk = "backup apk".getBytes();
        // The backup page downloads from this host and path, so serving these bytes there is what
        // lets the download complete.
        server.serve("downloads.example", "/sync/qqsync_6.1.1.1600_android_20150915172021_102021.apk", apk);
        assertInstallerOpened(apk, press(DataBackupActivity.class, 4, R.id.start_backup));
        assertTrue(showedProgress("Downloading backup app: "));
    }

    @Test
    public void safeBrowsePageDownloadsBrowserAndOpensInstaller() throws Exception {
        byte[] apk = "browser apk".getBytes();
        server.serve("download.example", "/pkg/installer.apk", apk);
        assertInstallerOpened(apk, press(SafeBrowseActivity.class, 12, R.id.start_safebrowse));
        assertTrue(showedProgress("Downloading browser: "));
    }

    @Test
    public void installedAppIsLaunchedAndOfflineShowsNotice() throws Exception {
        // With both packages installed and launchable, each button starts the app's launcher
        // activity instead of downloading.
        install("com.tencent.qqpim");
        install("com.tencent.mtt");
        assertEquals("com.tencent.qqpim",
                shadowOf(press(DataBackupActivity.class, 4, R.id.start_backup)).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("com.tencent.mtt",
                shadowOf(press(SafeBrowseActivity.class, 12, R.id.start_safebrowse)).getNextStartedActivity().getComponent().getPackageName());

        shadowOf(context().getPackageManager()).removePackage("com.tencent.qqpim");
        shadowOf(context().getPackageManager()).removePackage("com.tencent.mtt");
        // A null active network means no connection; with the apps removed, each page shows its
        // notice instead of downloading.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(DataBackupActivity.class, 4, R.id.start_backup);
        assertEquals(context().getString(R.string.notice_to_open_net), dialogText());
        press(SafeBrowseActivity.class, 12, R.id.start_safebrowse);
        assertEquals(context().getString(R.string.notice_to_open_net2), dialogText());
    }

    /**
     * Opens the page with its PAGE_ID, clicks the button and returns the activity so callers can
     * read what it started.
     */
    private static Activity press(Class<? extends Activity> page, int pageId, int buttonId) {
        Intent intent = new Intent(context(), page).putExtra("PAGE_ID", pageId);
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    private static void assertInstallerOpened(byte[] apk, Activity activity) throws Exception {
        // The install intent appears only after the download has finished, so it is waited for
        // rather than read at once.
        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own files, where no other app can swap it
        assertEquals(activity.getFilesDir().getPath(), new File(install.getData().getPath()).getParent());
        // The saved file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * Registers the package and a MAIN/LAUNCHER match limited to it, so a launcher query for this
     * package finds an activity named pkg + ".Main".
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}

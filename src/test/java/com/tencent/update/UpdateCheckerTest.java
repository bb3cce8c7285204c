package com.tencent.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.components.LoadingDialog;
import com.tencent.qqpimsecureglobal.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void manualCheckDownloadsNewerVersionAndStartsInstall() throws Exception {
        serveVersion(2, 2, "http://update.example/apk/");
        byte[] apk = "newer apk".getBytes();
        server.serve("update.example", "/apk/" + activity.getString(R.string.update_apk_name), apk);
        // the download is this app, signed as the installed app is
        String path = new File(activity.getFilesDir(), activity.getString(R.string.update_apk_name)).getPath();
        Signature own = new Signature("0a0b0c0d");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {own};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, archive(own));

        new com.tencent.ui.page.UpdateChecker(activity).checkUpdate();
        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own files, where no other app can swap it
        assertEquals(path, install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(showedProgress("Downloading update: "));

        // signed by someone else: not offered for install
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, archive(new Signature("01020304")));
        UpdateChecker checker = new UpdateChecker(activity, 2);
        assertTrue(checker.isUpdateNeeded());
        checker.startApkDownload();
        Dialog progress = ReflectionHelpers.getField(checker, "progressDialog");
        waitFor(() -> progress.isShowing() ? null : true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private PackageInfo archive(Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.signatures = new Signature[] {signature};
        return info;
    }

    @Test
    public void manualCheckSaysLatestOnEqualVersionAndNetworkErrorWhenServerDown() throws Exception {
        serveVersion(1, 3, "");
        assertEquals(activity.getString(R.string.check_update_lastest_version_now), checkResult());
        server.stop();
        assertEquals(activity.getString(R.string.check_update_network_error), checkResult());
    }

    @Test
    public void newerVersionIsOnlyForTheModesTheServerNames() throws Exception {
        serveVersion(2, 2, "");
        assertFalse(new UpdateChecker(activity, 1).isUpdateNeeded());
        assertTrue(new UpdateChecker(activity, 2).isUpdateNeeded());
    }

    private void serveVersion(int versionCode, int mode, String url) {
        String json = "{\"mode\":" + mode + ",\"versionCode\":" + versionCode + ",\"url\":\"" + url + "\"}";
        server.serve("update.example", "/apkupdate/" + activity.getString(R.string.update_json_name),
                json.getBytes());
    }

    /** Runs the check and returns the text of the result dialog. */
    private String checkResult() throws Exception {
        final String checking = activity.getString(R.string.check_update_ing);
        new com.tencent.ui.page.UpdateChecker(activity).checkUpdate();
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            String text = ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
            return d.isShowing() && !text.equals(checking) ? text : null;
        });
    }

    /** Whether a progress dialog was left reading the given words, then a percentage. */
    static boolean showedProgress(String words) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && ((TextView) ReflectionHelpers.getField(d, "messageView")).getText()
                    .toString().matches(words + "\\d+%")) {
                return true;
            }
        }
        return false;
    }

    /** Lets the background threads and the main looper run until the value shows up. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}

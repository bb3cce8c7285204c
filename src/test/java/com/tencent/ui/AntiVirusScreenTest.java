/*
 * Exercises the scan screen and the results screen against one listed installed app, one clean app
 * and one listed APK on external storage. setUp resets scan state, installs the apps and writes
 * the storage file. It then tells the package manager what that archive contains and writes a
 * definitions list keyed by each bad file's MD5. Scans and cleaning finish off the main thread, so
 * waitUntil polls a condition while running the main looper. Tests that need results without
 * scanning fill VirusRecordCache through seed. Two NATIVE graphics tests draw QScanView and
 * ProgressView into bitmaps and compare pixels.
 */
package com.tencent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.components.QScanBackView;
import com.tencent.components.QScanView;
import com.tencent.menu.VirusItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.uilib.components.ProgressView;
import com.tencent.ui.activity.ActivityStack;
import com.tencent.ui.activity.AntiVirusActivity;
import com.tencent.ui.activity.ScanResultActivity;
import com.tencent.viruskiller.TestApks;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.model.ScanItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** The scan screen (AntiVirusActivity, PAGE_ID 2) and the results screen (ScanResultActivity, PAGE_ID 3). */
@RunWith(RobolectricTestRunner.class)
public class AntiVirusScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * badApp is installed, so a quick scan finds it; badFile only sits on storage and shows up
     * only in the full scan test.
     */
    private File badApp;
    private File badFile;

    @Before
    public void setUp() throws Exception {
        TestApks.freshScanState(app);
        ActivityStack.activityStack.clear();
        badApp = TestApks.install(app, "com.example.bad", "bad dex");
        TestApks.install(app, "com.example.clean", "clean dex");
        badFile = TestApks.write(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk"),
                "com.example.badfile", "bad file dex");
        // A file on storage is not installed, so the shadow package manager is given the package
        // info that reading this archive path should return.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(badFile.getPath(),
                TestApks.info("com.example.badfile", badFile));
        // Each line is a file MD5, two numbers and a threat name; badApp's line yields virusId 7
        // and name Trojan.Test, which the quick scan test reads back.
        TestApks.define(app, TestApks.md5(badApp) + " 7 1 Trojan.Test\n" + TestApks.md5(badFile) + " 8 4 Risk.Test\n");
    }

    @Test
    public void quickScanFindsTheListedAppAndOpensTheResults() throws Exception {
        Activity screen = openScan();
        scanAndWait(screen);

        // Only badApp is counted: the clean app has no line and the quick scan leaves badFile
        // alone, so danger is 1 and caution 0.
        assertEquals("1", text(screen, R.id.anti_tv_danger_count));
        assertEquals("0", text(screen, R.id.anti_tv_caution_count));
        // A lower bound, because the scanned set can hold more than the two apps installed in
        // setUp.
        assertTrue(Integer.parseInt(text(screen, R.id.anti_tv_item_cont)) >= 2);
        assertEquals(1, VirusRecordCache.getInstance().getAll().size());
        ScanItem found = VirusRecordCache.getInstance().get("com.example.bad");
        assertEquals("Trojan.Test", found.entity.name);
        assertEquals(7, found.entity.virusId);
        CommonSettings settings = CommonSettings.getInstance();
        assertTrue(settings.getLastScanTime() > 0);
        // -1 means no full scan has run yet; the full scan test expects a positive time instead.
        assertEquals(-1, settings.getLastWholeScanTime());
        assertEquals(text(screen, R.id.anti_tv_item_cont), String.valueOf(settings.getLastScanCont()));
        assertEquals(QScanBackView.SCAN_OVER_DANGER, QScanBackView.getCurrentIconId());
        assertTrue(text(screen, R.id.anti_last_scan_info).startsWith("Last scan: "));
        assertEquals("Virus definitions: 20161201000000", text(screen, R.id.anti_tv_update_info));
        assertTrue(((ProgressView) screen.findViewById(R.id.anti_pro_go)).getCurProgress() > 0.1f);

        screen.findViewById(R.id.anti_ll_jump_deal).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("PAGE_ID", 0));
    }

    @Test
    public void fullScanChosenInThePopupAlsoFindsTheApkOnStorage() throws Exception {
        Activity screen = openScan();
        screen.findViewById(R.id.anti_rl_seletct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.anti_select_full).performClick();
        // Idles the main looper so anything the popup click posted has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CommonSettings.getInstance().getScanMode());
        assertEquals("Full scan", text(screen, R.id.anti_mode_seletct));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        scanAndWait(screen);
        // Caution becomes 1 as well: badFile is now found on storage with kind 2 and counts as
        // caution, while badApp still counts as danger.
        assertEquals("1", text(screen, R.id.anti_tv_caution_count));
        assertEquals("1", text(screen, R.id.anti_tv_danger_count));
        assertEquals(2, VirusRecordCache.getInstance().get(badFile.getPath()).entity.kind);
        assertTrue(CommonSettings.getInstance().getLastWholeScanTime() > 0);
    }

    @Test
    public void scanWithNothingListedEndsClean() throws Exception {
        // Replaces virapk.def in the files directory with a comment-only list, so no MD5 can match
        // during this scan.
        Files.write(new File(app.getFilesDir(), "virapk.def").toPath(), "# none\n".getBytes("UTF-8"));
        Activity screen = openScan();
        scanAndWait(screen);
        assertEquals(QScanBackView.SCAN_OVER_SAFE, QScanBackView.getCurrentIconId());
        assertTrue(VirusRecordCache.getInstance().getAll().isEmpty());
    }

    @Test
    public void stopAsksFirstAndCancelKeepsScanning() throws Exception {
        Activity screen = openScan();
        // Starts a scan without waiting, so the stop button is showing when it is pressed.
        screen.findViewById(R.id.anti_btn_scan).performClick();
        View stop = screen.findViewById(R.id.anti_btn_stop);
        stop.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Stop the scan?", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // btn_left cancels: the dialog closes and the stop button stays visible, meaning the scan
        // carries on.
        confirm.findViewById(R.id.btn_left).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(View.VISIBLE, stop.getVisibility());

        stop.performClick();
        // btn_right confirms, which hides the stop button at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertTrue(text(screen, R.id.anti_last_scan_info).endsWith("(unfinished)"));
        // The stopped engine winds down before the next test.
        ((ExecutorService) ReflectionHelpers.getField(ThreatChecker.getInstance(app), "worker")).submit(() -> { }).get();
    }

    @Test
    public void cleanAllDeletesFilesThenAsksToUninstallTheApps() throws Exception {
        seed();
        // A third record, kind 2 like badFile, whose path was never written to disk.
        ScanItem gone = new ScanItem();
        gone.entity.packageName = "com.example.gonefile";
        gone.entity.filePath = badFile.getPath() + ".gone";
        gone.entity.kind = 2;
        VirusRecordCache.getInstance().add(gone);
        Activity screen = openScan();
        screen.findViewById(R.id.anti_btn_cleanall).performClick();
        // The file asserts that follow rely on the deletions having finished by the time the
        // uninstall intent appears.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent uninstall = shadowOf(app).getNextStartedActivity();

        assertFalse(badFile.exists());
        assertNull(VirusRecordCache.getInstance().get(badFile.getPath()));
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        // the file already gone stays listed but gets no uninstall screen
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resultsListAndDetailPopupIgnoreAndClear() throws Exception {
        seed();
        Activity results = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra("PAGE_ID", 3)).setup().get();
        ListView list = results.findViewById(R.id.anti_result_list);
        // Rows fill in after the page opens, so the test waits for both seeded records.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // The file: only Clear, which deletes it.
        clickRow(list, "com.example.badfile");
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("com.example.badfile", ((TextView) detail.findViewById(R.id.av_dt_pkg_name)).getText().toString());
        // btn_single is that Clear button.
        detail.findViewById(R.id.btn_single).performClick();
        assertFalse(badFile.exists());
        assertNull(VirusRecordCache.getInstance().get(badFile.getPath()));

        // The app: Clear opens the uninstall screen, Ignore moves it to the ignored list.
        clickRow(list, "com.example.bad");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.av_dt_detail_text)).getText()
                .toString().startsWith("This app contains malicious code."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("package:com.example.bad", shadowOf(app).getNextStartedActivity().getDataString());
        // The row is clicked again to get a fresh detail dialog, this time for Ignore.
        clickRow(list, "com.example.bad");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Zero rows because the file went with Clear and the app with Ignore.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertNotNull(IgnoredVirusCache.getInstance().get("com.example.bad"));
        assertEquals(View.VISIBLE, results.findViewById(R.id.virus_all_clean).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanHeaderShowsTheFrameItComposes() {
        // Made in code: sweeping across (the default), and sweeping down in the danger state.
        assertShowsItsFrame(scanHeader(QScanView.HORIZONTAL, 0));
        assertShowsItsFrame(scanHeader(QScanView.VERTICAL, QScanView.SCAN_DANGER));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarMadeInCodeFillsFromItsMargin() {
        ProgressView bar = new ProgressView(app);
        bar.setEnabled(false);
        bar.setForegroundColor(0xFF00FF00);
        bar.setBackgroundColor(0xFF0000FF);
        // A ratio of 0.1 on the 200 px width leaves 20 px at each end.
        bar.mMarginRatio = 0.1f;
        bar.setProgress(0.5f);
        Bitmap shown = draw(sized(bar, 200, 100));
        // The bar spans 20..180, so half of it ends at 100.
        assertEquals(0xFF00FF00, shown.getPixel(90, 50));
        assertEquals(0xFF0000FF, shown.getPixel(110, 50));
    }

    private Activity openScan() {
        return Robolectric.buildActivity(AntiVirusActivity.class,
                new Intent(app, AntiVirusActivity.class).putExtra("PAGE_ID", 2)).setup().get();
    }

    /**
     * The stop button showing and then hiding again is how these tests tell that a scan has
     * started and ended.
     */
    private void scanAndWait(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.anti_btn_scan).performClick();
        View stop = screen.findViewById(R.id.anti_btn_stop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        waitUntil(() -> stop.getVisibility() == View.INVISIBLE);
    }

    /**
     * Tries up to 600 rounds of 50 ms, about 30 seconds, and idles the main looper each round so
     * results posted from background work reach the views; the final assert fails the test if the
     * condition never held.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches rows by package name rather than by position; throws an AssertionError naming the
     * package when no row matches.
     */
    private void clickRow(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((VirusItem) list.getAdapter().getItem(i)).item.entity.packageName)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(pkg);
    }

    /**
     * The interpolator always returns 0.5, so the sweep is drawn at the same point every run. The
     * view is sized before its animation starts, and the state is switched only for a non-zero
     * value.
     */
    private QScanView scanHeader(int orientation, int state) {
        QScanView view = new QScanView(app);
        view.setOrientation(orientation);
        view.setInterpolator(t -> 0.5f);
        sized(view, 480, 400).startTranslateAnimation();
        if (state != 0) {
            view.upDateScanState(state);
        }
        return view;
    }

    private static void assertShowsItsFrame(QScanView view) {
        Bitmap shown = draw(view);
        // frameBitmap is the view's private frame. It must not equal a blank, all-transparent
        // 480×400 bitmap, and the drawn output must match it exactly.
        Bitmap frame = ReflectionHelpers.getField(view, "frameBitmap");
        assertFalse(frame.sameAs(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        assertTrue(shown.sameAs(frame));
    }

    /**
     * EXACTLY specs plus layout at the origin give a view built in code the requested size without
     * any parent.
     */
    private static <V extends View> V sized(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view, since a bitmap cannot be created with zero width or height.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Records the two bad files as if a scan had found them. badFile gets kind 2, type 2 and level
     * 3; badApp gets kind 0, type 1 and level 2.
     */
    private void seed() {
        String[][] rows = {{"com.example.badfile", badFile.getPath(), "2"}, {"com.example.bad", badApp.getPath(), "0"}};
        for (String[] row : rows) {
            ScanItem item = new ScanItem();
            item.entity.packageName = row[0];
            item.entity.filePath = row[1];
            item.entity.kind = Integer.parseInt(row[2]);
            item.entity.type = item.entity.kind == 2 ? 2 : 1;
            item.level = item.entity.kind == 2 ? 3 : 2;
            VirusRecordCache.getInstance().add(item);
        }
    }
}

/*
 * Robolectric tests of background scanning, triggered by package-install broadcasts and by the
 * file-scan timer that the service starts. setUp resets several singletons and marks the guide as
 * seen. It also installs an app whose MD5 goes into the local definitions and into the cloud
 * handler's map as "Trojan.Test.Bad". Finally it starts a server that answers cloud checks and
 * collects report posts. Each test then sends broadcasts and waits for the app's own result
 * broadcasts. After that it inspects VirusRecordCache, the activities started and the report pages
 * posted.
 */
package com.tencent.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.tencent.pkgwatch.PackageMonitor;
import com.tencent.service.VirusKillerService;
import com.tencent.ui.activity.AntiVirusActivity;
import com.tencent.viruskiller.TestApks;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.VirusScanManager;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.cache.VirusRecordCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import standin.CloudCheckHandler;
import standin.ReportHandler;
import standin.StandInServer;

/** Background scans: a newly installed app (VirusKillerBroadcastReceiver), APK files (timer). */
@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every page posted to the report endpoint. removalReport searches it.
	 */
	private final ReportHandler reports = new ReportHandler();
	private StandInServer server;
	private String badMd5;

	@Before
	public void setUp() throws Exception {
		// Each listed class keeps a static singleton in "instance". Nulling it keeps any state
		// from an earlier test from being reused.
		for (Class<?> c : new Class<?>[] {PackageMonitor.class, VirusScanManager.class, ThreatChecker.class,
				VirusRecordCache.class, IgnoredVirusCache.class, CommonSettings.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		// SettingsStore's "isShowGuide", set as the guide leaves it
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isShowGuide", true).commit();
		File bad = TestApks.install(app, "com.example.bad", "bad dex");
		badMd5 = TestApks.md5(bad);
		defineAsBad(badMd5);
		server = StandInServer.start();
		// Only badMd5 is in the cloud handler's map, mapped to the same name the local definitions
		// use.
		server.handle("cloud.example", "/", new CloudCheckHandler(Collections.singletonMap(badMd5, "Trojan.Test.Bad")));
		server.handle("report.example", "/data.php", reports);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes one line per MD5 in the form "<md5> 7 1 Trojan.Test.Bad" and hands the whole text to
	 * TestApks.define.
	 */
	private void defineAsBad(String... md5s) throws Exception {
		StringBuilder defs = new StringBuilder();
		for (String md5 : md5s) {
			defs.append(md5).append(" 7 1 Trojan.Test.Bad\n");
		}
		TestApks.define(app, defs.toString());
	}

	private void packageEvent(String action, String pkg) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		// Idling the main looper delivers the broadcast to registered receivers before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts every broadcast with this action sent so far in the test, not only new ones.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private void waitFor(String action, int count) throws InterruptedException {
		// Scan results arrive later, so this polls every 100 ms for up to 600 tries, about 60 s.
		// The final assertEquals fails if the count is wrong either way.
		for (int i = 0; i < 600 && broadcasts(action) < count; i++) {
			Thread.sleep(100);
		}
		assertEquals(count, broadcasts(action));
	}

	private String removalReport() throws Exception {
		for (String page : reports.pages.toArray(new String[0])) {
			// Picks the first posted page whose JSON head has "cw" equal to 1002, which the
			// removal test looks for.
			if (new JSONObject(page).getJSONObject("head").getInt("cw") == 1002) {
				return page;
			}
		}
		return null;
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Waits at most about 10 s and returns quietly on timeout. The caller's later asserts
		// catch a condition that never came true.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void installedListedAppIsRecordedAndShownCleanOneIsNotRemovalDropsAndReports() throws Exception {
		ServiceController<VirusKillerService> service = Robolectric.buildService(VirusKillerService.class).create();

		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.bad");
		waitFor("com.bass.securitypro.oasvirus", 1);
		assertEquals(2, VirusRecordCache.getInstance().get("com.example.bad").level);
		// getNextStartedActivity consumes the intent, so the null check further down sees only
		// activities started after this one.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AntiVirusActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2, shown.getIntExtra("PAGE_ID", 0));
		assertTrue(shown.getBooleanExtra("FROM_BACKGROUD", false));

		TestApks.install(app, "com.example.clean", "clean dex");
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.clean");
		// broadcasts counts from the start of the test, so 2 means the clean app's scan added a
		// second ACTION_SCAN_END to the one from the bad app's scan.
		waitFor("ACTION_SCAN_END", 2);
		assertNull(VirusRecordCache.getInstance().get("com.example.clean"));
		// No activity this time. Only a listed app brings up the warning page.
		assertNull(shadowOf(app).getNextStartedActivity());

		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.bad");
		// Removal clears the record and posts the report later, so the test waits for both before
		// asserting.
		waitUntil(() -> VirusRecordCache.getInstance().get("com.example.bad") == null && removalReport() != null);
		assertTrue(removalReport().contains("com.example.bad"));
		assertNull(VirusRecordCache.getInstance().get("com.example.bad"));
		service.destroy();
	}

	@Test
	public void serviceStartsTheFileScanTimerFortySecondsAheadAndStopsItWhenDestroyed() throws Exception {
		// Writes an APK under external Download and registers its archive info, so the package
		// manager can parse it.
		File apk = TestApks.write(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk"),
				"com.example.badfile", "bad dex");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(),
				TestApks.info("com.example.badfile", apk));
		defineAsBad(TestApks.md5(apk));
		ServiceController<VirusKillerService> service = Robolectric.buildService(VirusKillerService.class).create();

		shadowOf(Looper.getMainLooper()).idle();
		// The receiver keeps the pending task in its static scanTask field, which is read here by
		// reflection.
		TimerTask scan = ReflectionHelpers.getStaticField(FileInstallScanBroadcastReceiver.class, "scanTask");
		// scheduledExecutionTime is when the timer plans to run the task. With a 40 s delay the
		// gap from now is at most 40000 ms, and the lower bound of 35000 allows for time spent
		// since scheduling.
		long delay = scan.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(delay > 35000 && delay <= 40000);

		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ReflectionHelpers.getStaticField(FileInstallScanBroadcastReceiver.class, "scanTask"));
		// cancel returns false here, which shows that destroy cancelled the task and did not just
		// drop the reference.
		assertTrue(!scan.cancel());

		scan.run(); // what the timer runs when it fires
		// Run by hand, the task still scans Download and records the APK under its file path.
		assertNotNull(VirusRecordCache.getInstance().get(apk.getPath()));
		assertEquals(1, broadcasts("ACTION_SCAN_END"));
	}
}

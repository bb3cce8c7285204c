package com.tencent.viruskiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Message;

import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.cache.VirusRecordCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The scan screen's engine end to end, down to the native engine and its definitions. */
@RunWith(RobolectricTestRunner.class)
public class ThreatCheckerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private final ScanMessageHandler handler = new ScanMessageHandler() {
		@Override
		public boolean handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
			if (msg.what == 4 || msg.what == 6)
				ended.countDown();
			return true;
		}
	};

	@Before
	public void setUp() throws Exception {
		TestApks.freshScanState(app);
		String badMd5 = TestApks.md5(TestApks.install(app, "com.example.bad", "bad dex"));
		TestApks.install(app, "com.example.clean", "clean dex");
		File storage = Environment.getExternalStorageDirectory();
		File badFile = TestApks.write(new File(storage, "Download/bad.apk"), "com.example.badfile", "bad file dex");
		File cleanFile = TestApks.write(new File(storage, "clean.apk"), "com.example.cleanfile", "clean file dex");
		for (File f : new File[] {badFile, cleanFile}) {
			String pkg = f == badFile ? "com.example.badfile" : "com.example.cleanfile";
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(f.getPath(), TestApks.info(pkg, f));
		}
		TestApks.define(app, "# test\n" + badMd5 + " 7 1 Trojan.Test.Bad\n" + TestApks.md5(badFile) + " 8 4 Risk.Test.File\n");
	}

	@Test
	public void ignoredThreatIsNotRecordedAgain() throws Exception {
		ThreatChecker.getInstance(app).startScan(handler, 1);
		assertTrue(ended.await(60, TimeUnit.SECONDS));
		IgnoredVirusCache.getInstance().add(VirusRecordCache.getInstance().get("com.example.bad"));

		CountDownLatch again = new CountDownLatch(1);
		ThreatChecker.getInstance(app).startScan(new ScanMessageHandler() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 4)
					again.countDown();
				return true;
			}
		}, 1);
		assertTrue(again.await(60, TimeUnit.SECONDS));
		assertTrue(VirusRecordCache.getInstance().getAll().isEmpty());
	}

	@Test
	public void stopEndsTheScanUnfinished() throws Exception {
		ThreatChecker checker = ThreatChecker.getInstance(app);
		checker.startScan(handler, 2);
		checker.stopScan();
		assertTrue(ended.await(60, TimeUnit.SECONDS));
		Thread.sleep(300);

		assertEquals(6, messages.get(messages.size() - 1).what);
		assertFalse(CommonSettings.getInstance().getLastScanFinish());
		assertTrue(VirusRecordCache.getInstance().getAll().isEmpty());
	}

	@Test
	public void installScanPausesTheScreenScanUntilResumed() throws Exception {
		VirusScanManager manager = VirusScanManager.getInstance(app);
		manager.stopScan();
		try {
			ThreatChecker.getInstance(app).startScan(handler, 1);
			assertFalse(ended.await(3, TimeUnit.SECONDS));
			assertTrue(resultPaths().isEmpty());
		} finally {
			manager.resumeScan();
		}
		assertTrue(ended.await(60, TimeUnit.SECONDS));
		assertEquals(1, VirusRecordCache.getInstance().getAll().size());
	}

	@Test
	public void cancelEndsOnlyTheScanThatSeesIt() {
		VirusScanner scanner = new VirusScanner(app);
		scanner.initScanner();
		scanner.cancel();
		assertTrue(scanner.scanInstalled(null).isEmpty());
		assertFalse(scanner.scanInstalled(null).isEmpty());
		scanner.release();
	}

	private List<String> resultPaths() {
		List<String> paths = new ArrayList<String>();
		for (Message m : messages)
			if (m.what == 3)
				paths.add(m.getData().getString("result_path"));
		return paths;
	}
}

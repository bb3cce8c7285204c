package com.tencent.viruskiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;

import com.tencent.viruskiller.cache.VirusRecordCache;

import com.tencent.viruskiller.model.ScanResultEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CloudCheckHandler;
import standin.ReportHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudScanTest {

	private static final String BAD_MD5 = "0123456789abcdef0123456789abcdef";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ReportHandler reports = new ReportHandler();
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start();
		server.handle("report.example", "/data.php", reports);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void quickScanKeepsTheLocalFindAndAddsWhatOnlyTheCloudKnows() throws Exception {
		TestApks.freshScanState(app);
		String listed = TestApks.md5(TestApks.install(app, "com.example.listed", "listed dex"));
		server.handle("cloud.example", "/", new CloudCheckHandler(Collections.singletonMap(
				TestApks.md5(TestApks.install(app, "com.example.cloudonly", "cloud dex")), "Trojan.Test.A")));
		TestApks.install(app, "com.example.clean", "clean dex");
		TestApks.define(app, listed + " 7 1 Trojan.Test.Listed\n");
		final CountDownLatch ended = new CountDownLatch(1);
		ThreatChecker.getInstance(app).startScan(new ScanMessageHandler() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 4)
					ended.countDown();
				return true;
			}
		}, 1);
		assertTrue(ended.await(60, TimeUnit.SECONDS));

		assertEquals("Trojan.Test.Listed", VirusRecordCache.getInstance().get("com.example.listed").entity.name);
		assertEquals("Trojan.Test.A", VirusRecordCache.getInstance().get("com.example.cloudonly").entity.name);
		assertEquals(2, VirusRecordCache.getInstance().getAll().size());
		JSONObject reported = null;
		for (int wait = 0; wait < 100 && reports.pages.isEmpty(); wait++) {
			Thread.sleep(100);
		}
		for (String page : reports.pages.toArray(new String[0])) {
			JSONArray body = new JSONObject(page).getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				if (body.getJSONObject(i).optString("pckg").equals("com.example.cloudonly")) {
					reported = body.getJSONObject(i);
				}
			}
		}
		assertEquals("Trojan.Test.A", reported.getString("vn"));
		assertEquals(1, reported.getInt("type"));
	}

	@Test
	public void unreachableCloudLeavesResultsAndTellsTheListener() {
		server.stop();
		ScanResultEntity bad = passedLocally("com.example.bad", BAD_MD5, 1000);
		final List<String> events = new ArrayList<String>();
		ScanListener listener = new ScanListener() {
			@Override
			public void onScanStatus(int scanType, int error) {
				events.add("status " + scanType + " " + error);
			}

			@Override
			public void onCloudStatus(boolean failed) {
				events.add("cloud failed " + failed);
			}
		};

		new ScanEngine(app).scanList(new ArrayList<ScanResultEntity>(Collections.singletonList(bad)), listener);

		assertEquals(0, bad.type);
		assertEquals(Arrays.asList("status 2 " + UserInfoProvider.ERR_NETWORK, "cloud failed true"), events);
	}

	private static ScanResultEntity passedLocally(String pkg, String md5, int size) {
		ScanResultEntity e = new ScanResultEntity();
		e.packageName = pkg;
		e.softName = pkg;
		e.fileMd5 = md5;
		e.certSha1 = "";
		e.size = size;
		e.type = 0;
		return e;
	}
}

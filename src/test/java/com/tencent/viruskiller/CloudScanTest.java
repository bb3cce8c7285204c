package com.tencent.viruskiller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
		server.handle("cloud.example", "/", new CloudCheckHandler(Collections.singletonMap(BAD_MD5, "Trojan.Test.A")));
		server.handle("report.example", "/data.php", reports);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fileKnownBadOnlyToTheCloudEndsFlaggedAndIsReported() throws Exception {
		ScanResultEntity good = passedLocally("com.example.good", "ffffffffffffffffffffffffffffffff", 2000);
		ScanResultEntity bad = passedLocally("com.example.bad", BAD_MD5, 1000);
		List<ScanResultEntity> list = new ArrayList<ScanResultEntity>();
		list.add(good);
		list.add(bad);

		new ScanEngine(app).scanList(list, null);

		assertEquals(0, good.type);
		assertEquals(1, bad.type);
		assertEquals("Trojan.Test.A", bad.name);
		String page = "";
		for (String received : reports.pages.toArray(new String[0])) {
			page = received.contains("com.example.bad") ? received : page;
		}
		JSONArray reported = new JSONObject(page).getJSONArray("body");
		assertEquals(2, reported.length());
		assertEquals("com.example.bad", reported.getJSONObject(1).getString("pckg"));
		assertEquals("Trojan.Test.A", reported.getJSONObject(1).getString("vn"));
		assertEquals(1, reported.getJSONObject(1).getInt("type"));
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

package com.tencent.viruskiller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.broadcast.ScreenOnBroadcastReceiver;
import com.tencent.common.DeviceUtils;
import com.tencent.common.SettingsStore;
import com.tencent.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ReportHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {

	private static final String DATE_TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	/** Screen-on pages say startupType 1, the startup page 0 (ApkInfo.versionCode). */
	private static final String SCREEN_ON = "\"startupType\":1";
	private static final String STARTUP = "\"startupType\":0";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ReportHandler reports = new ReportHandler();
	private StandInServer server;

	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void startServer() {
		server = StandInServer.start();
		server.handle("report.example", "/data.php", reports);
	}

	@Test
	public void screenOnReportOncePerTwoMinutesAndStartupReportReachServer() throws Exception {
		new ScreenOnBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		waitForPage(SCREEN_ON);
		new ScreenOnBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		HomeActivity.guideLaunched = false;
		SettingsStore.putBoolean("isShowGuide", true);
		Robolectric.buildActivity(HomeActivity.class).create();
		waitForPage(STARTUP);

		assertEquals(1, pages(SCREEN_ON).size());
		assertEquals(1, pages(STARTUP).size());
		for (JSONObject page : new JSONObject[] {pages(SCREEN_ON).get(0), pages(STARTUP).get(0)}) {
			assertEquals(1001, page.getJSONObject("head").getInt("cw"));
			assertEquals(DeviceUtils.getGuid(app), page.getJSONObject("head").getString("guid"));
			assertTrue(page.getJSONArray("body").getJSONObject(0).getString("time").matches(DATE_TIME));
		}
	}

	@Test
	public void pagesCachedWhileServerIsDownAreSentWithTheNextReport() throws Exception {
		server.stop();
		ReportUploader.report(startup("2026-01-01 00:00:00"), app, 1001);
		assertEquals(1, app.getDir("data_1001", Context.MODE_PRIVATE).list().length);

		startServer();
		ReportUploader.report(startup("2026-01-01 00:05:00"), app, 1001);

		List<JSONObject> sent = pages("2026-01-01 00:0");
		assertEquals(2, sent.size());
		assertEquals("2026-01-01 00:00:00", sent.get(0).getJSONArray("body").getJSONObject(0).getString("time"));
		assertEquals("2026-01-01 00:05:00", sent.get(1).getJSONArray("body").getJSONObject(0).getString("time"));
		assertEquals(0, app.getDir("data_1001", Context.MODE_PRIVATE).list().length);
		assertTrue(reports.confirms.toString().contains("\"status\":\"retrans\""));
	}

	private static List<ApkInfo> startup(String time) {
		ApkInfo info = new ApkInfo();
		info.label = time;
		List<ApkInfo> list = new ArrayList<ApkInfo>();
		list.add(info);
		return list;
	}

	/** The pages received whose JSON text contains marker, in order of arrival. */
	private List<JSONObject> pages(String marker) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String page : reports.pages.toArray(new String[0])) {
			if (page.contains(marker)) {
				found.add(new JSONObject(page));
			}
		}
		return found;
	}

	private void waitForPage(String marker) throws Exception {
		for (int i = 0; i < 100 && pages(marker).isEmpty(); i++) {
			Thread.sleep(100);
		}
	}
}

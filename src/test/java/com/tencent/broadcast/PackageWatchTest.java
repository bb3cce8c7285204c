/*
 * Checks that VirusKillerService, once created, turns system package broadcasts into the app's own
 * broadcasts marked with self_package_name, and registers one ScreenOnBroadcastReceiver.
 * freshMonitor nulls PackageMonitor's singleton before each test. In the expected order, the
 * update sequence (removal and re-add with EXTRA_REPLACING, then PACKAGE_REPLACED) yields a single
 * new_package line. The later non-replacing removal yields ACTION_UPDATEUI and then
 * remove_package.
 */
package com.tencent.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.pkgwatch.PackageMonitor;
import com.tencent.service.VirusKillerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageWatchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshMonitor() {
		ReflectionHelpers.setStaticField(PackageMonitor.class, "instance", null);
	}

	private void packageEvent(String action, String pkg, Boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// null leaves EXTRA_REPLACING absent altogether, which is not the same as sending false.
		if (replacing != null) {
			intent.putExtra(Intent.EXTRA_REPLACING, replacing.booleanValue());
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "action package" of each of the app's own package broadcasts, in order. */
	private List<String> ownBroadcasts() {
		List<String> seen = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Only intents whose self_package_name matches the service's count. The system
			// broadcasts the test sent itself lack that extra and are skipped.
			if (VirusKillerService.selfPackageName.equals(i.getStringExtra("self_package_name"))) {
				String action = i.getStringExtra("package_action");
				// When the package_action extra is missing, the intent's own action is used.
				seen.add((action == null ? i.getAction() : action) + " " + i.getStringExtra("package_name"));
			}
		}
		return seen;
	}

	@Test
	public void serviceTurnsPackageEventsIntoOwnBroadcastsAndWatchesScreenOn() {
		ServiceController<VirusKillerService> service = Robolectric.buildService(VirusKillerService.class).create();

		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.added", null);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.updated", true);
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.updated", true);
		packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.example.updated", null);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.added", false);

		List<String> expected = new ArrayList<String>();
		expected.add("new_package com.example.added");
		expected.add("new_package com.example.updated");
		expected.add("ACTION_UPDATEUI com.example.added");
		expected.add("remove_package com.example.added");
		assertEquals(expected, ownBroadcasts());

		List<BroadcastReceiver> screenOn = shadowOf(app).getReceiversForIntent(
				new Intent(Intent.ACTION_SCREEN_ON));
		// Exactly one receiver for SCREEN_ON shows the service registered it a single time.
		assertEquals(1, screenOn.size());
		assertTrue(screenOn.get(0) instanceof ScreenOnBroadcastReceiver);
		service.destroy();
	}
}

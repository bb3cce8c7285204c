package com.tencent.qqpimsecureglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.tencent.common.AppContextHolder;
import com.tencent.service.VirusKillerService;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the Application (created by Robolectric from the manifest), then the manifest's
 * MAIN/LAUNCHER activity through a launcher intent, following the activities it hands on to, and
 * prints the visible texts of the first screen that stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The server is stopped in finally, so a failing assertion does not leave it running for later
	 * tests.
	 */
	@Test
	public void launcherShowsFirstScreen() {
		StandInServer server = StandInServer.start();
		try {
			showFirstScreen();
		} finally {
			server.stop();
		}
	}

	private void showFirstScreen() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(intent);
		// Follows the hand-on chain. Each activity that finished is replaced by the one it
		// started. The loop stops at the first activity that stays, or at one that finished
		// without starting another.
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = launch(next);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("First screen: " + activity.getClass().getName());
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// An empty list means the first screen showed no visible, non-empty text.
		assertFalse(texts.isEmpty());

		// What WeSecure.onCreate did before the launch: the context published, the protection
		// service started (no back process runs) and the status notification posted.
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app, AppContextHolder.mContext);
		// Takes the oldest service start not yet read, and expects it to be VirusKillerService.
		assertEquals(VirusKillerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(105));
	}

	private static Activity launch(Intent intent) {
		try {
			// The launch intent and each hand-on intent must name a component class. An unknown
			// class fails the test as an AssertionError.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			// As Android does, an activity that finishes in onCreate is not started or shown.
			if (!controller.get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// Views that are invisible or gone are skipped together with all their children, so only
		// what is on screen is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels cannot make the list non-empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

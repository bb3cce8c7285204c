/*
 * Checks the call-intercept path. PhoneReceiver gets an outgoing-call broadcast or phone-state
 * changes, and the tests expect a number-mark notification plus a start of InterceptService
 * carrying the number and its tag as extras. InterceptService is then run on its own, and its
 * overlay views are read through the shadow window manager. Every test uses the Application taken
 * in setUp. The helpers use up the recorded service starts in order and read notification 106.
 */
package com.tencent.qqpimsecureglobal.phoneintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Skips earlier recorded service starts until it reaches the one for InterceptService, so each
	 * call uses up that start and a second call finds the next one. If no such start is left, the
	 * null start makes the loop throw and the test fails.
	 */
	private Intent nextOverlayStart() {
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(InterceptService.class.getName()));
		return started;
	}

	/** The text of the number-mark notification, which each mark replaces. */
	private String markNotice() {
		// Assumes the notification has been posted; otherwise the null notification makes the next
		// line throw.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(106);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void outgoingCallToMarkedNumberNotifiesAndStartsOverlay() {
		// The receiver is called directly instead of through sendBroadcast, so it runs at once and
		// the assertions can follow. This number is expected to carry the Harassment tag.
		new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.setClass(app, PhoneReceiver.class).putExtra(Intent.EXTRA_PHONE_NUMBER, "13000000018"));

		// The notification text is the number, a space, then the tag.
		assertEquals("13000000018 Harassment", markNotice());
		Intent started = nextOverlayStart();
		assertEquals("13000000018", started.getStringExtra("phoneNumber"));
		assertEquals("Harassment", started.getStringExtra("numberTag"));
	}

	@Test
	public void everyIncomingCallIsLookedUpAgainAfterTheLastOneEnded() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// This first state-changed broadcast carries no number. The test relies on it making the
		// receiver follow later call states, because the setCallState calls below send no
		// broadcast of their own.
		new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.setClass(app, PhoneReceiver.class));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13000000009");
		assertEquals("Fraud", nextOverlayStart().getStringExtra("numberTag"));
		// Going idle ends the call, so the next ringing number is looked up afresh.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		// A number with no mark gets the tag Unknown.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		Intent second = nextOverlayStart();
		assertEquals("5550100", second.getStringExtra("phoneNumber"));
		assertEquals("Unknown", second.getStringExtra("numberTag"));
		// The unmarked call posts no mark, so the notification still shows the earlier Fraud mark.
		assertEquals("13000000009 Fraud", markNotice());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
	}

	@Test
	public void overlayServiceShowsTagAndNumberUntilDestroyed() {
		Intent intent = new Intent(app, InterceptService.class)
				.putExtra("phoneNumber", "5550100").putExtra("numberTag", "Unknown");
		ServiceController<InterceptService> service =
				Robolectric.buildService(InterceptService.class, intent).create().startCommand(0, 1);

		// The overlay is added through the window manager, and the last added view is taken as the
		// current overlay.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View shown = wm.getViews().get(wm.getViews().size() - 1);
		assertEquals("Unknown", ((TextView) shown.findViewById(R.id.interceptCallName)).getText().toString());
		assertEquals("5550100", ((TextView) shown.findViewById(R.id.interceptPhoneNum)).getText().toString());

		// The next call's start replaces the overlay.
		service.withIntent(new Intent(app, InterceptService.class)
				.putExtra("phoneNumber", "13000000009").putExtra("numberTag", "Fraud")).startCommand(0, 2);
		// A second start command removes the earlier view before adding the new one.
		assertTrue(!wm.getViews().contains(shown));
		shown = wm.getViews().get(wm.getViews().size() - 1);
		assertEquals("Fraud", ((TextView) shown.findViewById(R.id.interceptCallName)).getText().toString());

		// Destroying the service must take its overlay off the window manager.
		service.destroy();
		assertTrue(!wm.getViews().contains(shown));
	}
}

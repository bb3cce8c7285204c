/*
 * Robolectric tests of call interception. A ringing call starts PhoneInterceptService. For a
 * number with a tag, the service shows an overlay with the tag and the number, and the call is
 * saved in InterceptDataStore as a "number&&&&tag" line. A dialled tagged number is saved as well,
 * but starts the service only when a SIM is ready. setUp deletes the data file, so each test
 * begins with no records. The list page shows records newest first as "[tag]   number", shows a
 * placeholder row when there are none, and deletes a record when its swiped row's right panel is
 * tapped.
 */
package com.tencent.phoneintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.qswipelistview.SwipeItem;
import com.tencent.ui.activity.PhoneInterceptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneInterceptTest {

	private Application app;
	private TelephonyManager phone;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With the file gone, readRecords starts from no records in each test.
		new File(new InterceptDataStore().getDataFilePath()).delete();
	}

	/** The system's PHONE_STATE broadcast, then the call state the receiver's listener hears. */
	private void callState(int state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast first lets the receiver register its listener. Only a call state set after
		// that reaches the listener.
		shadowOf(phone).setCallState(state, number);
	}

	/** The overlay service as the receiver started it. */
	private ServiceController<PhoneInterceptService> startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may have been started before it. Robolectric only records started
		// services, so the test finds the intercept service's intent and runs the service with it.
		while (!started.getComponent().getClassName().equals(PhoneInterceptService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		return Robolectric.buildService(PhoneInterceptService.class, started).create().startCommand(0, 1);
	}

	private List<View> overlays() {
		List<View> found = new ArrayList<View>();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			// Only views that contain interceptCallName count, so other windows are ignored.
			if (v.findViewById(R.id.interceptCallName) != null) {
				found.add(v);
			}
		}
		return found;
	}

	private ActivityController<PhoneInterceptActivity> openPage() {
		Intent intent = new Intent(app, PhoneInterceptActivity.class).putExtra("PAGE_ID", 7);
		ActivityController<PhoneInterceptActivity> page = Robolectric.buildActivity(
				PhoneInterceptActivity.class, intent).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static List<String> rows(ActivityController<PhoneInterceptActivity> page) {
		ListView list = page.get().findViewById(R.id.phone_intercept_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((SwipeItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void ringingMarkedNumberShowsOverlayAndRecordIsListed() {
		callState(TelephonyManager.CALL_STATE_RINGING, "13000000015");
		ServiceController<PhoneInterceptService> service = startedService();

		List<View> shown = overlays();
		assertEquals(1, shown.size());
		assertEquals("Express delivery",
				((TextView) shown.get(0).findViewById(R.id.interceptCallName)).getText().toString());
		assertEquals("13000000015",
				((TextView) shown.get(0).findViewById(R.id.interceptPhoneNum)).getText().toString());

		// A second tagged call while the overlay is up replaces it.
		service.withIntent(new Intent(app, PhoneInterceptService.class).putExtra("phoneNumber", "13000000018")
				.putExtra("numberTag", "Harassment")).startCommand(0, 2);
		// Still one overlay: the second call's view took the place of the first.
		shown = overlays();
		assertEquals(1, shown.size());
		assertEquals("13000000018",
				((TextView) shown.get(0).findViewById(R.id.interceptPhoneNum)).getText().toString());

		// Going idle makes the receiver stop the service, and destroying it removes the overlay.
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(PhoneInterceptService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(overlays().isEmpty());

		// The newest record is the ringing call, with its tag in brackets, three spaces, then the
		// number.
		assertEquals("[Express delivery]   13000000015", rows(openPage()).get(0));
	}

	@Test
	public void unmarkedNumberIsNotStoredAndShowsNothing() {
		callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		startedService();
		callState(TelephonyManager.CALL_STATE_IDLE, null);

		assertTrue(overlays().isEmpty());
		// An unmarked number leaves the store empty, so the page shows one placeholder row
		// instead.
		assertEquals("", new InterceptDataStore().readRecords());
		List<String> rows = rows(openPage());
		assertEquals(1, rows.size());
		assertEquals(app.getString(R.string.intercept_unblock_data), rows.get(0));
	}

	@Test
	public void dialledMarkedNumberIsStoredAndShownOnlyWithSim() {
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		dial("13000000018");
		// Even with no SIM the tagged number is saved as one "number&&&&tag" line, but no service
		// starts.
		assertEquals("13000000018&&&&Harassment\n", new InterceptDataStore().readRecords());
		assertEquals(0, interceptStarts());

		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		dial("13000000018");
		// interceptStarts counts every start so far, so 1 means only the dial with a ready SIM
		// started the service.
		assertEquals(1, interceptStarts());
	}

	private void dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int interceptStarts() {
		int n = 0;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(PhoneInterceptService.class.getName())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void swipedRowRemoveDeletesThatRecordForGood() {
		InterceptDataStore store = new InterceptDataStore();
		store.appendRecord("13000000018&&&&Harassment");
		store.appendRecord("13000000009&&&&Fraud");
		ActivityController<PhoneInterceptActivity> page = openPage();
		// The later record, Fraud, is listed first.
		assertEquals("[Fraud]   13000000009", rows(page).get(0));

		ListView list = page.get().findViewById(R.id.phone_intercept_list);
		View row = list.getChildAt(0);
		// The vertical middle of the first row, in list coordinates.
		float rowY = row.getTop() + row.getHeight() / 2f;
		// a swipe too short snaps back; then a gesture begun below the rows swipes no row
		swipeLeft(list, rowY, rowY, rowY, 5);
		assertEquals(0, row.getScrollX());
		swipeLeft(list, list.getHeight() - 1, rowY, rowY, 20);
		assertEquals(0, row.getScrollX());
		// released below the rows, the swipe still ends: the row snaps open
		swipeLeft(list, rowY, rowY, list.getHeight() - 1, 20);
		// Once open, the row is scrolled by 34% of the screen width. For example, a 320 px wide
		// screen gives (int) 108.8 = 108.
		assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.34), row.getScrollX());
		// item_right deletes this record from the file as well as from the list.
		row.findViewById(R.id.item_right).performClick();

		assertEquals("13000000018&&&&Harassment\n", store.readRecords());
		page.pause().stop().destroy();
		List<String> rows = rows(openPage());
		assertEquals(1, rows.size());
		assertEquals("[Harassment]   13000000018", rows.get(0));
	}

	/**
	 * x starts at 90% of the list width. Four moves follow, 10 ms apart, each stepPx further left,
	 * so stepPx 5 travels 20 px and stepPx 20 travels 80 px. UP comes at 50 ms at the last x.
	 */
	private static void swipeLeft(ListView list, float downY, float y, float upY, int stepPx) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() * 0.9f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, downY, 0));
		for (int step = 1; step <= 4; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
					x - step * stepPx, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 4 * stepPx, upY, 0));
		// A second of looper time lets the snap-back or snap-open animation finish before scrollX
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}

/*
 * Drives the status notification posted under id 105 through connectivity, locale and
 * definitions-update broadcasts. After each one it checks the small icon and the title. It also
 * checks that the content intent is immutable and bound to this package, and that sending it opens
 * HomeActivity. setConnected makes the connectivity manager report either a connected Wi-Fi
 * network or none.
 */
package com.tencent.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With null active network info the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling delivers the broadcast, so the notification is posted before assertStatus reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertStatus(int icon, int title) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(105);
		assertEquals(icon, n.getSmallIcon().getResId());
		assertEquals(app.getString(title), n.extras.getString(Notification.EXTRA_TITLE));
		// it opens only this app's home screen, and no one can fill its intent in
		assertEquals(app.getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());
		assertTrue(shadowOf(n.contentIntent).isImmutable());
	}

	@Test
	public void statusFollowsConnectivityLocaleAndDefinitionsAndOpensHome() throws Exception {
		setConnected(false);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertStatus(R.drawable.msg_wifi_disconnect, R.string.wesecure_warn_title);

		setConnected(true);
		// The locale change on its own refreshes the status, which now picks up the connected
		// network.
		broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertStatus(R.drawable.msg_wifi_connect, R.string.wesecure_msg_title);

		// TavDefManager's broadcast when a definitions update meets a network error
		broadcast(new Intent("com.tencent.tav.TavDefManager").putExtra("NetWorkStatus", false));
		// With the network up, a failed definitions update still shows the warning title, with a
		// different icon from the plain disconnect.
		assertStatus(R.drawable.msg_wifi_disconnect_working, R.string.wesecure_warn_title);

		Notification n = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(105);
		// send() fires the PendingIntent, and idling lets the started activity be recorded.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// resolveActivity shows which activity the opened intent actually reaches.
		assertEquals(HomeActivity.class.getName(), app.getPackageManager()
				.resolveActivity(opened, 0).activityInfo.name);
	}
}

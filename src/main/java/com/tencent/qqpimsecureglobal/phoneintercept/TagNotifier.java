package com.tencent.qqpimsecureglobal.phoneintercept;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.common.AppContextHolder;
import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;

/**
 * Tells the user in the status bar which mark a calling or dialled number carries. Each post
 * replaces the previous one.
 */
public class TagNotifier {

	/**
	 * One fixed id, so each notify replaces the previous mark notification.
	 */
	private static final int NOTIFICATION_ID = 106;

	public void showNotification(String text) {
		// The shared context must be set before the first call.
		Context context = AppContextHolder.mContext;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
				.setContentTitle(AppResources.getInstance().getString(R.string.number_mark_title))
				.setContentText(text).setSmallIcon(R.drawable.icon_call_intercept)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
		nm.notify(NOTIFICATION_ID, notification);
	}
}

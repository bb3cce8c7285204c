/*
 * Notification subclass that adds nothing, so it behaves as a plain Notification.
 */
package com.tencent.qqpimsecureglobal.ui.notification;

import android.app.Notification;

public class FixNtInhost extends Notification {
}

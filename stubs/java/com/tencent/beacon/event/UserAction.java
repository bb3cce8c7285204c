/*
 * Stand-in for the analytics SDK's event class (com.tencent.beacon.event.UserAction), which is
 * not available here. It keeps the calls the app makes and writes each event to the log
 * instead of sending it.
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UserAction {

    private static final String TAG = "UserAction";
    private static boolean initialized;

    public static void initUserAction(Context context) {
        initialized = true;
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static boolean onUserAction(String event, boolean success, long elapse, long size,
            Map<String, String> params, boolean realTime) {
        Log.i(TAG, "event " + event + " success=" + success + " initialized=" + initialized);
        return initialized;
    }
}

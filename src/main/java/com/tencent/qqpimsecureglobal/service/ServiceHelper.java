package com.tencent.qqpimsecureglobal.service;

import android.content.Intent;

import com.tencent.broadcast.ScreenOnBroadcastReceiver;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

/**
 * Triggers the user-activity report, which the app's screen-on receiver sends at most once
 * every two minutes.
 */
public class ServiceHelper {

    private static ServiceHelper instance;

    public static synchronized ServiceHelper getInstance() {
        if (instance == null) {
            instance = new ServiceHelper();
        }
        return instance;
    }

    public void triggerUsageReport() {
        // Calls the receiver directly with a built screen-on intent, so no broadcast is sent and
        // the report still goes through the receiver's two-minute limit.
        new ScreenOnBroadcastReceiver().onReceive(QQSecureApplication.getContext(),
                new Intent(Intent.ACTION_SCREEN_ON));
    }
}

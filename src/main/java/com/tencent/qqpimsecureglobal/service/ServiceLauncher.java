/*
 * Starts the background service from the application context when its static running flag is
 * clear. It also reports that flag and whether the back engine is ready.
 */
package com.tencent.qqpimsecureglobal.service;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqpimsecureglobal.server.back.BackEngine;
import com.tencent.qqpimsecureglobal.server.back.BackService;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;

/**
 * Keeps the background service running.
 */
public class ServiceLauncher {

    private static ServiceLauncher instance;

    public static synchronized ServiceLauncher getInstance() {
        if (instance == null) {
            instance = new ServiceLauncher();
        }
        return instance;
    }

    /**
     * Starts BackService unless it is already running.
     */
    public void launchService() {
        // The flag check avoids sending a start request to a service that already reports itself
        // running; while the flag is clear, each call sends one.
        if (!BackService.running) {
            Context context = QQSecureApplication.getContext();
            context.startService(new Intent(context, BackService.class));
        }
    }

    public boolean isWorking() {
        return BackService.running;
    }

    public boolean isReady() {
        return BackEngine.isReady();
    }
}

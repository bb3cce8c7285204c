package com.tencent.qqpimsecureglobal.server.back;

import com.tencent.qqpimsecureglobal.dao.SettingsDao;
import com.tencent.qqpimsecureglobal.server.base.TimeRecorder;

/**
 * Records the back engine's milestones: when it was created, and when its cloud configuration
 * was last made ready.
 */
public class BackState {

    private static BackState instance;

    public static synchronized BackState getInstance() {
        if (instance == null) {
            instance = new BackState();
        }
        return instance;
    }

    public void onEngineCreate() {
        // Called on engine creation.
        TimeRecorder.getInstance().record();
    }

    public void onConfigReady() {
        // Wall-clock milliseconds, so the stored time moves if the device clock is changed.
        SettingsDao.getInstance().setLastConfigUpdateTime(System.currentTimeMillis());
    }
}

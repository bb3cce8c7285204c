package com.tencent.qqpimsecureglobal.service;

/**
 * Checks that the background tasks are alive and starts again what is not.
 */
public class TaskMonitor {

    private static TaskMonitor instance;

    public static synchronized TaskMonitor getInstance() {
        if (instance == null) {
            instance = new TaskMonitor();
        }
        return instance;
    }

    public void checkTasks() {
        // BackService is the only task checked, and launching it does nothing while it runs.
        ServiceLauncher.getInstance().launchService();
    }
}

package com.tencent.qqpimsecureglobal.service;

/**
 * The protection work the back plugins do: it runs once started (cloud configuration ready)
 * while the user has it active; the service flag tells whether the screen is on.
 */
public class PluginService {

    private static PluginService instance;

    private boolean started = false;
    private boolean active = true;
    private boolean serviceFlag = true;
    private boolean running = false;

    public static synchronized PluginService getInstance() {
        if (instance == null) {
            instance = new PluginService();
        }
        return instance;
    }

    public synchronized void start() {
        started = true;
        // Each change calls refresh(), which keeps running equal to started && active.
        refresh();
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    public synchronized void setServiceFlag(boolean flag) {
        // No refresh, because the flag does not feed into running.
        serviceFlag = flag;
    }

    public synchronized void refresh() {
        running = started && active;
    }
}

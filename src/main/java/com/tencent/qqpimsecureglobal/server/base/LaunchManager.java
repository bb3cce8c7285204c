package com.tencent.qqpimsecureglobal.server.base;

/**
 * How far the current launch of the host has got: launching until the back engine reports its
 * plugins loaded, then ready.
 */
public class LaunchManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_LAUNCHING = 1;
    public static final int STATE_READY = 2;

    private static LaunchManager instance;

    /**
     * Only moves forward, NONE to LAUNCHING to READY; nothing here resets it.
     */
    private int state = STATE_NONE;
    private boolean launched = false;
    private long startTime;
    private boolean guideVisible;

    public static synchronized LaunchManager getInstance() {
        if (instance == null) {
            instance = new LaunchManager();
        }
        return instance;
    }

    public boolean isLaunched() {
        return launched;
    }

    /**
     * The state the last launch reached; it stays the current one until the next launch.
     */
    public int getLastState() {
        return state;
    }

    /**
     * Same value as getLastState.
     */
    public int getCurrentState() {
        return state;
    }

    public int getReadyState() {
        return STATE_READY;
    }

    /**
     * Starts a launch; a launch that is already ready stays ready.
     */
    public synchronized void setStartTime(long time) {
        startTime = time;
        launched = true;
        // Only NONE becomes LAUNCHING, so a ready launch stays ready.
        if (state == STATE_NONE) {
            state = STATE_LAUNCHING;
        }
    }

    public synchronized void setReady() {
        launched = true;
        // Also marks the host launched, even without setStartTime.
        state = STATE_READY;
    }

    public void setGuideVisible(boolean visible) {
        guideVisible = visible;
    }
}

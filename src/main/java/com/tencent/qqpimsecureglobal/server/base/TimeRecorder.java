package com.tencent.qqpimsecureglobal.server.base;

/**
 * Holds the time the back engine was last created, so a restart can keep a minimum distance
 * from it.
 */
public class TimeRecorder {

    private static TimeRecorder instance;

    /**
     * Set when the instance is made, so before any record() the distance counts from the first
     * getInstance() call.
     */
    private long recordedTime = System.currentTimeMillis();

    public static synchronized TimeRecorder getInstance() {
        if (instance == null) {
            instance = new TimeRecorder();
        }
        return instance;
    }

    public void record() {
        recordedTime = System.currentTimeMillis();
    }

    public long getRecordedTime() {
        return recordedTime;
    }
}

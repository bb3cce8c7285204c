package com.tencent.qqpimsecureglobal.dao;

import com.tencent.storage.SharedPrefStore;

/**
 * App state kept across launches: which version of the first-run guide the user has been
 * through.
 */
public class AppDaoManager {

    /**
     * Version of the guide this build shows.
     */
    public static final int CURRENT_GUIDE_VERSION = 1;

    private static AppDaoManager instance;

    private final SharedPrefStore store = new SharedPrefStore("app_dao");

    /**
     * Created lazily; synchronized so only one instance is ever made.
     */
    public static synchronized AppDaoManager getInstance() {
        if (instance == null) {
            instance = new AppDaoManager();
        }
        return instance;
    }

    /**
     * -1 until a guide has been finished.
     */
    public int getGuideVersion() {
        // -1 is below any guide version, so a fresh install compares as behind
        // CURRENT_GUIDE_VERSION.
        return store.getInt("guide_version", -1);
    }

    public void setGuideVersion(int version) {
        store.putInt("guide_version", version, true);
    }

    public int getCurrentGuideVersion() {
        return CURRENT_GUIDE_VERSION;
    }
}

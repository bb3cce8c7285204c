package com.tencent.common;

import com.tencent.storage.SharedPrefStore;

/**
 * App-wide flags (such as "isShowGuide") kept in the "settings" preferences file.
 */
public class SettingsStore {

    private static final SharedPrefStore store = new SharedPrefStore("settings");

    public static boolean getBoolean(String key) {
        // A key never written reads as false.
        return store.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        store.putBoolean(key, value, true);
    }
}

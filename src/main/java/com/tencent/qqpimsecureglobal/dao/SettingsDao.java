package com.tencent.qqpimsecureglobal.dao;

import com.tencent.storage.SharedPrefStore;

/**
 * Settings of the plugin host, kept across launches.
 */
public class SettingsDao {

    private static SettingsDao instance;

    /**
     * Name shared with QQSecureProvider; renaming only one splits them.
     */
    private final SharedPrefStore store = new SharedPrefStore("qqsecure_settings");

    public static synchronized SettingsDao getInstance() {
        if (instance == null) {
            instance = new SettingsDao();
        }
        return instance;
    }

    /**
     * The language the user picked; null follows the system.
     */
    public String getLanguage() {
        return store.getString("language", null);
    }

    /**
     * Whether saved data is to be cleared on the next start.
     */
    public void setClearFlag(boolean clear) {
        store.putBoolean("clear_flag", clear, true);
    }

    public boolean isMi2Fixed() {
        // False until setMi2Fixed stores a value.
        return store.getBoolean("mi2_fixed", false);
    }

    public void setMi2Fixed(boolean fixed) {
        store.putBoolean("mi2_fixed", fixed, true);
    }

    public boolean isSilentUpdateEnabled() {
        // On unless false has been stored.
        return store.getBoolean("silent_update", true);
    }

    public long getLastConfigUpdateTime() {
        // 0 when no update has been recorded.
        return store.getLong("last_config_update", 0L);
    }

    public void setLastConfigUpdateTime(long time) {
        store.putLong("last_config_update", time, true);
    }
}

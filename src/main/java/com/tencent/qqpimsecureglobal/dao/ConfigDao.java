/*
 * Singleton reader over the same shared-preferences store ConfigProvider serves, opened under
 * ConfigProvider.PREFS_NAME; isProtocolAgreed returns defValue while the key has never been
 * written.
 */
package com.tencent.qqpimsecureglobal.dao;

import com.tencent.qqpimsecureglobal.server.base.ConfigProvider;
import com.tencent.storage.SharedPrefStore;

/**
 * Reads the settings ConfigProvider serves.
 */
public class ConfigDao {

    private static ConfigDao instance;

    private final SharedPrefStore store = new SharedPrefStore(ConfigProvider.PREFS_NAME);

    public static synchronized ConfigDao getInstance() {
        if (instance == null) {
            instance = new ConfigDao();
        }
        return instance;
    }

    public boolean isProtocolAgreed(boolean defValue) {
        return store.getBoolean("protocol_agreed", defValue);
    }
}

package com.tencent.qqpimsecureglobal.dao;

import com.tencent.qqpimsecureglobal.server.base.ConfigProvider;

/**
 * Serves the plugin host's settings (SettingsDao's store) the way ConfigProvider serves the
 * configuration.
 */
public class QQSecureProvider extends ConfigProvider {

    public QQSecureProvider() {
        // Must match SettingsDao's store name, or the provider serves a different store.
        super("qqsecure_settings");
    }
}

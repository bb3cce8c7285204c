package com.tencent.qqpimsecureglobal.server.base;

import com.tencent.pluginsdk.IPiInfo;

import java.util.HashMap;

/**
 * The plugins installed on first run, by id. None ships with this build.
 */
public class CorePluginConfig {

    public static HashMap<Integer, IPiInfo> getPluginInfos() {
        // Returns a new empty map on each call.
        return new HashMap<Integer, IPiInfo>();
    }
}

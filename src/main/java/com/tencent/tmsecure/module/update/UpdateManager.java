package com.tencent.tmsecure.module.update;

import com.tencent.qqpimsecureglobal.plugin.cloud.tips.update.UpdateInfo;

import java.util.HashMap;

/**
 * Keeps the newest update offered for each type of update.
 */
public class UpdateManager {

    private final HashMap<Integer, UpdateInfo> pending = new HashMap<Integer, UpdateInfo>();

    public synchronized void handleUpdate(UpdateInfo info) {
        if (info != null) {
            // Keyed by type, so a later update of a type replaces the earlier one. A null update
            // is ignored.
            pending.put(info.type, info);
        }
    }
}

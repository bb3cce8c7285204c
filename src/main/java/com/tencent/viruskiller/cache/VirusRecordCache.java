/*
 * Singleton ObjectCache of ScanItem objects kept in the store "virus_record". It is created on
 * first use under a class lock.
 */
package com.tencent.viruskiller.cache;

import com.tencent.viruskiller.model.ScanItem;

public class VirusRecordCache extends ObjectCache<ScanItem> {

    private VirusRecordCache() {
        super("virus_record", ScanItem.class);
    }

    private static VirusRecordCache instance = null;

    public static VirusRecordCache getInstance() {
        if (instance == null) {
            synchronized (VirusRecordCache.class) {
                if (instance == null)
                    instance = new VirusRecordCache();
            }
        }
        return instance;
    }
}

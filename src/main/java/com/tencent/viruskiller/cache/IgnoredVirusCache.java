/*
 * Singleton ObjectCache of ScanItem objects kept in the store "ignored_virus_record". It uses
 * double-checked locking on a volatile field.
 */
package com.tencent.viruskiller.cache;

import com.tencent.viruskiller.model.ScanItem;

public class IgnoredVirusCache extends ObjectCache<ScanItem> {

    private IgnoredVirusCache(){
        super("ignored_virus_record", ScanItem.class);
    }

    private static volatile IgnoredVirusCache instance = null;
    public static IgnoredVirusCache getInstance(){
        if(instance == null){
            synchronized (IgnoredVirusCache.class){
                if(instance == null)
                    instance = new IgnoredVirusCache();
            }
        }
        return instance;
    }
}

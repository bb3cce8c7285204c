/*
 * Gathers int statistics by number in memory, then writes each one into a store that all reports
 * share and commits that store once.
 */
package tcs;

import com.tencent.storage.SharedPrefStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of numbered int statistics, stored together on commit.
 */
public class StatsReport {

    private static final SharedPrefStore store = new SharedPrefStore("tms_stats");

    private final HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();

    public void put(int key, int value) {
        values.put(key, value);
    }

    public void commit() {
        for (Map.Entry<Integer, Integer> e : values.entrySet()) {
            // Key 5 is stored as "stat_5". A repeated put for one key keeps only its last value.
            store.putInt("stat_" + e.getKey(), e.getValue(), false);
        }
        store.commit();
    }
}

/*
 * Holds the downloaded config numbers for lookup from any thread, in one map keyed by type and
 * counter string.
 */
package com.velnelin.domestic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The config groups as numbers, each keyed by a counter string such as the day or call count. */
public class RangeConfigCache {
    public static final int TYPE_COIN = 1;
    public static final int TYPE_REWARD = 2;
    public static final int TYPE_PROBABILITY = 3;
    private static final RangeConfigCache instance = new RangeConfigCache();
    /**
     * Each key joins type and key with a colon, so TYPE_PROBABILITY with "1" becomes "3:1"; values
     * are stored as doubles.
     */
    private final Map<String, Double> values = new ConcurrentHashMap<>();

    public static RangeConfigCache getInstance() {
        return instance;
    }

    /** Keeps a number; any other value is not kept. */
    public void putRangeValue(int type, String key, Object value) {
        // A String such as "5", or null, is dropped silently. A later number under the same key
        // replaces the earlier one.
        if (value instanceof Number) {
            values.put(type + ":" + key, ((Number) value).doubleValue());
        }
    }

    /** The number kept under type and key, or 0 where there is none. */
    public double getRangeValue(int type, String key) {
        Double value = values.get(type + ":" + key);
        return value == null ? 0 : value;
    }
}

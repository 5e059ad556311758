/*
 * Resets the library's statics by reflection before each test, and offers drainPool to wait for
 * background work.
 */
package com.velnelin.domestic;

import java.lang.reflect.Field;
import java.util.Map;

/** Static state of the library outlives a test: reset before each one. */
class TestState {
    static void reset() throws Exception {
        set(SpHelper.class, "prefs", null);
        set(RewardManager.class, "defaultEnabled", true);
        set(RewardManager.class, "serverEnabled", false);
        RewardManager.rewardEnabled = false;
        set(FloatWindowView.class, "instance", null);
        Field values = RangeConfigCache.class.getDeclaredField("values");
        // The cache instance is final, so its map is emptied in place rather than replaced.
        values.setAccessible(true);
        ((Map<?, ?>) values.get(RangeConfigCache.getInstance())).clear();
    }

    /** Waits for what start submitted to the single pool thread. */
    static void drainPool() throws Exception {
        // This waits for earlier tasks only while the pool has a single thread, because getPool
        // ignores the 1 once a pool exists.
        ThreadPoolManager.getPool(1).submit(() -> { }).get();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

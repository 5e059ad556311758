/*
 * Shares one fixed thread pool. Only the first getPool call sets its size; later values of n are
 * ignored.
 */
package com.velnelin.domestic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ExecutorService pool;

    /** The shared pool, made with n threads on the first call. */
    public static synchronized ExecutorService getPool(int n) {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(n);
        }
        return pool;
    }
}

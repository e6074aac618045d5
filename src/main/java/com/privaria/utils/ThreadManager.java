/*
 * Hands out one lazily created, process-wide executor for background work; the synchronized getter
 * makes concurrent first calls share a single pool.
 */
package com.privaria.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared background thread pool for short network jobs.
 */
public class ThreadManager {
    private static ExecutorService sNormalPool;

    public static synchronized ExecutorService getNormalPool() {
        if (sNormalPool == null) {
            // At least two threads: one core gives 2, eight cores give 8.
            int n = Math.max(2, Runtime.getRuntime().availableProcessors());
            // Core and maximum sizes match and the queue is unbounded, so extra tasks wait in the
            // queue instead of being rejected.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "normal-pool");
                            t.setDaemon(true);
                            return t;
                        }
                    });
            pool.allowCoreThreadTimeOut(true);
            sNormalPool = pool;
        }
        return sNormalPool;
    }
}

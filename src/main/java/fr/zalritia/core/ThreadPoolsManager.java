/*
 * Defines a thread-pool type with named daemon threads and two shared executors built from it. One
 * is single-threaded and runs tasks one at a time in submission order; the other has four threads.
 */
package fr.zalritia.core;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named thread pools of the application.
 */
public class ThreadPoolsManager {

    /**
     * Pool with named threads ("NAME-1"...); keepAlive in seconds; tasks beyond the threads
     * wait in an unbounded queue.
     */
    public static class RCThreadPoolExecutor extends ThreadPoolExecutor {
        public RCThreadPoolExecutor(final String name, int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
            // Math.max keeps the maximum at least the core size, which ThreadPoolExecutor
            // requires. With the unbounded queue, extra tasks wait rather than start threads
            // beyond the core count.
            super(corePoolSize, Math.max(corePoolSize, maximumPoolSize), keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new ThreadFactory() {
                        private final AtomicInteger count = new AtomicInteger();

                        @Override
                        public Thread newThread(Runnable r) {
                            // Threads are numbered per pool from 1, e.g. "ROVERCASH_EXECUTOR-1".
                            // Daemon threads do not keep the JVM running.
                            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                            t.setDaemon(true);
                            return t;
                        }
                    });
        }
    }

    /**
     * One task at a time, in order.
     */
    public static final Executor ROVERCASH_EXECUTOR = new RCThreadPoolExecutor("ROVERCASH_EXECUTOR", 1, 1, 30);

    /**
     * Several tasks side by side.
     */
    public static final Executor SAFE_THREAD_POOL_EXECUTOR = new RCThreadPoolExecutor("SAFE_THREAD_POOL_EXECUTOR", 4, 4, 30);
}

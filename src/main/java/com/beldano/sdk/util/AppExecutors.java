/*
 * Lazily creates one process-wide pair of thread pools: a scheduled pool of 2 threads and a fixed
 * pool of 3 threads for network work. getInstance uses double-checked locking on a volatile field,
 * so concurrent first calls still build a single instance. Both pools use the daemon factory
 * below, so queued work never keeps the process alive.
 */
package com.beldano.sdk.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池：定时任务与网络 IO
 */
public class AppExecutors {

    private static volatile AppExecutors instance;

    private final ScheduledExecutorService scheduledExecutor;
    private final ExecutorService networkIO;

    private AppExecutors() {
        scheduledExecutor = Executors.newScheduledThreadPool(2, factory("aw_scheduled"));
        networkIO = Executors.newFixedThreadPool(3, factory("aw_network"));
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }

    public Executor networkIO() {
        return networkIO;
    }

    /**
     * Each factory has its own counter, so thread names run prefix-1, prefix-2 and so on within
     * each pool, for example aw_network-3.
     */
    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}

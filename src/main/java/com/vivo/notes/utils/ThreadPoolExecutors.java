/*
 * A process-wide holder for a single cached thread pool. getInstance creates the holder lazily,
 * and execute passes every runnable to that same pool for any ThreadType value, so the chosen type
 * does not change how the task is run.
 */
package com.vivo.notes.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutors {

    private final ExecutorService executor;
    private static ThreadPoolExecutors instance;
    private List<Runnable> tasks = new ArrayList<Runnable>();

    private ThreadPoolExecutors() {
        // A cached pool starts threads on demand and reuses idle ones, so the thread count has no
        // fixed limit.
        executor = Executors.newCachedThreadPool();
    }


    /**
     * 单例获取ThreadPoolExecutors
     */
    public static ThreadPoolExecutors getInstance() {
        // This first check skips locking once the instance exists, and the check inside the lock
        // stops two racing callers from both constructing one.
        if (instance != null) {
            return instance;
        }
        synchronized (ThreadPoolExecutors.class) {
            if (instance != null) {
                return instance;
            }
            instance = new ThreadPoolExecutors();
        }
        return instance;
    }

    public void execute(Runnable runnable, ThreadType type) {
        switch (type) {
            case FIXED_THREAD:
            case CACHE_THREAD:
            case SINGLE_THREAD:
                executor.execute(runnable);
                break;

            default:
                executor.execute(runnable);
                break;
        }
    }

    public enum ThreadType {
        /**
         * 自动调节线程池线程数量.
         */
        CACHE_THREAD,

        /**
         * 固定线程数量.
         */
        FIXED_THREAD,

        /**
         * 单线程.
         */
        SINGLE_THREAD,
    }

}

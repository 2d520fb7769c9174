/*
 * Wraps a ThreadPoolExecutor that is built on the first execute call from the sizes given to the
 * constructor. The work queue has no bound, so once the core threads are busy, new tasks wait in
 * the queue and no extra threads are started.
 */
package com.fenrorex.asmack.data;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可控制的线程池
 */

public class ThreadPoolManager {
    int corePoolSize;
    int maxPoolSize;
    long keepAliveTime;
    volatile ThreadPoolExecutor executor;

    public ThreadPoolManager(int corePoolSize, int maxPoolSize, long keepAliveTime) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
    }

    /**
     * Creation is double-checked. The lock is the class object, so creation is serialized across
     * all managers. keepAliveTime is read as milliseconds, and AbortPolicy throws
     * RejectedExecutionException when a task is refused.
     */
    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolManager.class) {
                if (executor == null) {
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
                }
            }
        }
        return executor;
    }


    public void execute(Runnable runnable) {
        // Ensures the executor field is set before the next line uses it directly.
        getExecutor();
        executor.execute(runnable);
    }


}

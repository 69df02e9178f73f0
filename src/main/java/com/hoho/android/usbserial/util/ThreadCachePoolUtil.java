package com.hoho.android.usbserial.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide cached thread pool. A task runs at once on an idle thread or on a new one; threads
 * idle for 60 seconds are released.
 */
public class ThreadCachePoolUtil {
    private static final long KEEP_ALIVE_SECONDS = 60L;

    private static volatile ThreadCachePoolUtil instance;

    private final ExecutorService mExecutor;

    private ThreadCachePoolUtil() {
        final AtomicInteger count = new AtomicInteger(1);
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ThreadCachePool-" + count.getAndIncrement());
            }
        };
        mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory);
    }

    public static ThreadCachePoolUtil getInstance() {
        if (instance == null) {
            synchronized (ThreadCachePoolUtil.class) {
                if (instance == null) {
                    instance = new ThreadCachePoolUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on a pool thread. A null task is ignored.
     */
    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mExecutor.execute(runnable);
    }
}

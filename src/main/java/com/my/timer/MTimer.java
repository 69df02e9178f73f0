/*
 * Schedules one-shot timeout callbacks on its own scheduled thread pool, keyed by ids taken from
 * the millisecond clock. Each start picks an unused id, schedules a TimeoutProcess after
 * timeoutSec or a given delay, and records its future in scheduleMap. cancel cancels and removes
 * that future, and reStart cancels and then reschedules under the same id. When a delay elapses, a
 * pool thread passes the id to the callback given at construction, and close shuts the pool down
 * and waits.
 */
package com.my.timer;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 实现超时机制
 */
public class MTimer extends ScheduledThreadPoolExecutor implements AutoCloseable {
    private static final int DEF_MAX_POOL_SIZE = 10;
    private static final int DEF_CORE_POOL_SIZE = 1;// corePoolSize: the number of threads to keep in the pool, even if they are idle

    /**
     * Holds the future most recently scheduled by any start or reStart.
     */
    ScheduledFuture<?> scheduleHandle = null;
    /**
     * Maps each timer id to its pending future; an entry stays after its callback runs and is
     * removed only by cancel.
     */
    HashMap<Long, ScheduledFuture<?>> scheduleMap = new HashMap<Long, ScheduledFuture<?>>(DEF_MAX_POOL_SIZE);

    private int timeoutSec;
    private MyTimer.TimeoutCallback callback;

    public MTimer(int corePoolSize, Object lis, int timeoutSeconds) {
        super(corePoolSize);
        init(lis, timeoutSeconds);
    }

    public MTimer(Object lis, int timeoutSeconds) {
        super(DEF_CORE_POOL_SIZE);
        init(lis, timeoutSeconds);
    }

    private void init(Object lis, int timeoutSeconds) {
        this.timeoutSec = timeoutSeconds;
        // A listener that is not a TimeoutCallback throws at construction; a null listener fails
        // on instanceof and then throws NullPointerException from toString.
        if (lis instanceof MyTimer.TimeoutCallback) {
            this.callback = (MyTimer.TimeoutCallback) lis;
        } else {
            throw new RuntimeException(lis.toString() + " must implement MQXTimeoutCallback.");
        }
    }

    /**
     * Affects only later start() and reStart(id) calls without a delay; timers already scheduled
     * keep their delay.
     */
    public void setTimeoutSec(int secs) {
        this.timeoutSec = secs;
    }

    /**
     * 生成一个未使用的timerId
     */
    private long _getTimerId() {
        long timerId = System.currentTimeMillis();
        // If the current millisecond is already a key, spins until the clock moves on; two starts
        // in the same millisecond get ids one or more milliseconds apart.
        while (scheduleMap.get(timerId) != null) {
            timerId = System.currentTimeMillis();
        }
        return timerId;
    }

    /**
     * 开始定时
     */
    private long _start() {
        long timerId = _getTimerId();

        scheduleHandle = this.schedule(getRunnable(timerId), timeoutSec, TimeUnit.SECONDS);
        scheduleMap.put(timerId, scheduleHandle);
        return timerId;
    }

    private long _start(long delaySeconds) {
        long timerId = _getTimerId();

        scheduleHandle = this.schedule(getRunnable(timerId), delaySeconds, TimeUnit.SECONDS);
        scheduleMap.put(timerId, scheduleHandle);
        return timerId;
    }

    /**
     * 重新启动指定计时器
     */
    private long _reStart(long timerId) {
        // Reuses the caller's id, so the cancel in reStart must run first to keep one live future
        // per id.
        scheduleHandle = this.schedule(getRunnable(timerId), timeoutSec, TimeUnit.SECONDS);
        scheduleMap.put(timerId, scheduleHandle);
        return timerId;
    }

    private long _reStart(long timerId, long delaySeconds) {
        scheduleHandle = this.schedule(getRunnable(timerId), delaySeconds, TimeUnit.SECONDS);
        scheduleMap.put(timerId, scheduleHandle);
        return timerId;
    }

    /**
     * 删除现有的timerId
     */
    private void _cancel(long timerId) {
        ScheduledFuture<?> sHandle = scheduleMap.get(timerId);
        if (sHandle != null) {
            // Passing true interrupts the pool thread if the callback is already running.
            sHandle.cancel(true);
            scheduleMap.remove(timerId);
        }
    }

    /**
     * 开始定时
     */
    public long start() {
        return _start();
    }

    public long start(long delaySeconds) {
        return _start(delaySeconds);
    }

    /**
     * 删除指定定时器
     */
    public void cancel(long timerId) {
        _cancel(timerId);
    }

    /**
     * 重新启动指定定时器
     */
    public long reStart(long timerId) {
        // For an unknown id, cancel does nothing and a new timer is still scheduled under that id.
        cancel(timerId);// 首先删除该timerId
        return _reStart(timerId);// 重新开始
    }

    public long reStart(long timerId, long delaySeconds) {
        cancel(timerId);// 首先删除该timerId
        return _reStart(timerId, delaySeconds);// 重新开始
    }

    /**
     * 生成线程处理任务
     */
    private Runnable getRunnable(long timerId) {
        return new TimeoutProcess(timerId);
    }

    class TimeoutProcess implements Runnable {
        long timerId;

        TimeoutProcess(long timerId) {
            this.timerId = timerId;
        }

        @Override
        public void run() {
            // Runs on a pool thread, so the callback must tolerate threads other than the
            // caller's.
            callback.myTimeoutCallback(timerId);
        }

        public long getTimerId() {
            return timerId;
        }

    }

    @Override
    public void close() {
        // ExecutorService's default close: shut down and wait for termination
        shutdown();
        try {
            awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // On interrupt, stops waiting, cancels what remains and restores the interrupt flag.
            shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}

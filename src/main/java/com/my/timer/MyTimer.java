/*
 * Wraps an MTimer so callers reach only the timer operations, not the underlying thread pool. It
 * also defines TimeoutCallback, which the listener passed to either constructor must implement, or
 * construction throws.
 */
package com.my.timer;

/**
 * 定时器
 */
public class MyTimer {
    private final MTimer mTimer;

    public MyTimer(int corePoolSize, Object lis, int timeoutSeconds) {
        // The pool is never shut down through this wrapper, since it exposes no close.
        mTimer = new MTimer(corePoolSize, lis, timeoutSeconds);
    }

    public MyTimer(Object lis, int timeoutSeconds) {
        mTimer = new MTimer(lis, timeoutSeconds);
    }

    /**
     * 开始定时
     *
     * @return 返回定时器唯一标识id
     */
    public long start() {
        return mTimer.start();
    }

    public long start(long delaySeconds) {
        return mTimer.start(delaySeconds);
    }

    /**
     * 删除指定定时器
     *
     * @param timerId 定时器唯一标识id
     */
    public void cancel(long timerId) {
        mTimer.cancel(timerId);
    }

    /**
     * 重新启动指定定时器
     *
     * @param timerId 定时器唯一标识id
     * @return 返回定时器唯一标识id
     */
    public long reStart(long timerId) {
        // Returns the same id that was passed in, not a new one.
        return mTimer.reStart(timerId);
    }

    public long reStart(long timerId, long delaySeconds) {
        return mTimer.reStart(timerId, delaySeconds);
    }

    public void setTimeoutSec(int secs) {
        mTimer.setTimeoutSec(secs);
    }

    /**
     * 定时器超时通知callback接口
     */
    public interface TimeoutCallback {
        /**
         * 定时器 超时唤醒
         *
         * @param timerId 定时器唯一标识id
         */
        void myTimeoutCallback(long timerId);
    }

}

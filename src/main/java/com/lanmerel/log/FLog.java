/*
 * Queues log lines from any thread and writes them to files from one background task. The log
 * methods format a message and put it on a shared, unbounded queue. init submits a loop to the
 * given executor that takes each line and appends it through FileHelper.writeFile with the given
 * path. Lines logged before init stay queued until the loop starts.
 */
package com.lanmerel.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class FLog {

    private static final boolean isShowTestLog = true;
    private static LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<String>();

    public static void init(ExecutorService executor, final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (mLogQueue.size() > 0) {
                            String log = mLogQueue.take();
                            FileHelper.writeFile(path, log);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void log(String message) {
        try {
            mLogQueue.put(message);
        } catch (Exception e) {
        }
    }

    public static void log(String tag, String message) {
        try {
            // Example: tag "Net" and message "up" give "Net: up"; the three-argument form with
            // sub-tag "tcp" gives "Net[tcp]: up".
            mLogQueue.put(String.format("%s: %s", tag, message));
        } catch (Exception e) {
        }
    }

    public static void log(String tag, String subTag, String message) {
        try {
            mLogQueue.put(String.format("%s[%s]: %s", tag, subTag, message));
        } catch (Exception e) {
        }
    }

    /**
     * Bypasses the queue and writes straight to the Android log at info level.
     */
    public static void testLog(String tag, String message) {
        Log.i(tag, "Log输出：" + message);
    }
}

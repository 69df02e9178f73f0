/*
 * Buffers log lines in a static queue and writes them to files from one background task. Callers
 * add lines through the log overloads at any time. init submits the task that takes each queued
 * line and passes it to FileHelper.writeFile with the path and language given to init. Lines
 * logged before init stay queued until that task runs.
 */
package com.lanmerel.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpLog {
    private static LinkedBlockingQueue<String> mLogQueue=new LinkedBlockingQueue<String> ();

    public static void init(ExecutorService mThreadPool,String path, String language) {

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if(mLogQueue.size()>0){
                            String cc=mLogQueue.take();
                            FileHelper.writeFile(path,   cc, language);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public static void log(String str)
    {

        try {
            mLogQueue.put(str);
        } catch (Exception e) {
        }

    }
    public static void log(String fun, String status)
    {

        try {
            // For example, log("login", "ok") queues "login: ok", and the three-argument form
            // gives "login[user]: ok".
            mLogQueue.put(String.format("%s: %s", fun, status));
        } catch (Exception e) {
        }

    }

    public static void log(String fun, String content, String status)
    {

        try {
            mLogQueue.put(String.format("%s[%s]: %s", fun,content, status));
        } catch (Exception e) {
        }

    }
}

/*
 * Installs itself as the process-wide uncaught exception handler and saves a crash report to disk
 * before passing the exception on. init must run first: it records the previous default handler,
 * registers this singleton and creates the target directory. On a crash, uncaughtException builds
 * the report on the crashing thread and writes it on a separate daemon thread. It waits a bounded
 * time for that write, then delegates to the saved handler or kills the process. The report holds
 * app version, device build fields, thread name, time and the full stack trace.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashWriter  implements Thread.UncaughtExceptionHandler {
    private DateFormat formatter ;
    private static final CrashWriter INSTANCE = new CrashWriter();

    private static final String TAG = "CrashWriter";

    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Used when init receives a null path.
     */
    private static final String DEFAULT_SAVE_PATH = "/sdcard/lanmerel_crash/";
    private String savePath;          // 目标目录

    // 日志全文上限，避免被超大栈撑爆
    private static final int MAX_LOG_BYTES = 512 * 1024;

    // 等待写盘的最长时间；太长会拖进程被系统杀，太短日志可能没写完
    private static final long WAIT_MS = 500;

    /**
     * Set only in init and read by writeToFile on the writer thread, so a crash before init cannot
     * produce a file.
     */
    private File crashDir;

    private CrashWriter() {
        formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }

    public static CrashWriter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, String savePath) {
        this.appContext = context.getApplicationContext();
        // The previous handler is captured before this object replaces it, so the crash still
        // reaches it afterwards. init is meant to run once, because a second call would capture
        // this object as its own previous handler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        this.savePath = (savePath != null) ? savePath : DEFAULT_SAVE_PATH;
        this.crashDir = new File(this.savePath);
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // 1. 在崩溃线程里先把日志文本拼好（这步必须同步）
        final String log = buildLog(t, e);

        // 2. 启动一个短命的写盘线程，同时我们自己在这里等它
        //    daemon 线程：万一进程立刻被内核干掉，也不会钉住 JVM
        Thread writer = new Thread(() -> writeToFile(log), "crash-writer");
        writer.setDaemon(true);
        writer.start();

        try {
            writer.join(WAIT_MS);           // 阻塞等待，最多 500ms
        } catch (InterruptedException ie) {
            // Restoring the interrupt flag keeps that state visible, and delegation below still
            // runs even if the wait was cut short.
            Thread.currentThread().interrupt();
        }

        // 3. 把异常交给默认处理器；没有默认处理器时直接结束进程
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private String buildLog(Thread t, Throwable e) {
        StringBuilder sb = new StringBuilder(8 * 1024);



        // 应用基本信息（此处写得稍微“保守”一些，尽量避免自己抛二次异常）
        try {
            PackageInfo pi = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(PackageInfoCompat.getLongVersionCode(pi)).append('\n');
        } catch (Throwable ignored) {
            // getPackageInfo 理论上一定成功；这里 catch 住是为了“任何情况都别让异常卡住记录”。
        }
        // These Build fields are static values and are appended outside the try, so they appear
        // even if the package lookup above failed.
        sb.append("sdkInt=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("fingerprint=").append(Build.FINGERPRINT).append('\n');
        sb.append("thread=").append(t.getName()).append('\n');
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append("\n\n");

        // 异常栈本体。StringWriter + PrintWriter 是最稳的 Throwable 序列化方式：
        //   printStackTrace(PrintWriter) 保证把 cause、suppressed 一并打印出来。
        StringWriter sv = new StringWriter(4 * 1024);
        PrintWriter pw = new PrintWriter(sv);
        try {
            e.printStackTrace(pw);
        } finally {
            pw.close();
        }

        String body = sv.toString();
        // The limit counts UTF-16 characters, not encoded bytes. With multibyte text the written
        // UTF-8 body can exceed 512 KiB; for example, 524,288 three-byte characters would encode
        // to about 1.5 MiB.
        if (body.length() > MAX_LOG_BYTES) {
            // 超大栈截断，保留前 MAX 个字符；出现概率很低，但要防爆盘。
            body = body.substring(0, MAX_LOG_BYTES) + "\n...[truncated]";
        }
        sb.append(body);

        return sb.toString();
    }

    private void writeToFile(String log) {
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }

        // Names have one-second resolution, and FileOutputStream truncates an existing file, so a
        // second crash within the same second replaces the earlier log.
        String fileName = "crash-" + formatter.format(new Date()) + ".log";
        File out = new File(crashDir, fileName);

        byte[] bytes = log.getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream fos = new FileOutputStream(out);
             BufferedOutputStream bos = new BufferedOutputStream(fos, 16 * 1024)) {
            bos.write(bytes);
            bos.flush();
        } catch (Throwable e) {
            Log.e(TAG, "write crash log failed, path=" + out.getAbsolutePath(), e);
        }
    }
}

/*
 * Downloads a resource zip from a URL that depends on the current language into a temp file, then
 * unzips it into an output folder, reporting each stage through a Callback. The download runs
 * through HttpHelper with a file response handler. On success the unzip runs on the shared
 * executor, and its error, success and progress events are moved onto the UI thread when the
 * context is an Activity. URL and paths live in the static Args class, whose initializer calls
 * LanguageChange.getLanguage(), so LanguageChange.init must run before the first use of any member
 * that reads Args.
 */
package com.lanmerel.femv2.support;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ZipFiles;
import com.lanmerel.log.FLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * 初始化帮助类
 */

public class InitResource {
    /**
     * 获取远程服务器配置文件初始化资源配置文件网址
     */
    public static String getFetchUrl(){
        // Args is initialised on first use, so this can throw if LanguageChange has not been
        // initialised.
        return Args.fetchUrl;
    }

    /**
     * 刷新下载网址地址
     */
    public static void refreshFetchUrl(){
        // Re-reads the language and URL only; the download and unzip paths stay as they were.
        Args.refreshArgs();
    }

    // 是否运行过程中出错过
    private static boolean isErrOccur = false;
    /**
     * onSuccess and onFailure do nothing while isErrOccur is set; initResGo clears it at the start
     * of each run.
     */
    private static final String TAG = InitResource.class.getSimpleName();

    /**
     * 初始化前运行（重新下载和解压文件）
     *
     * @param context 上下文
     * @param callback 回调器
     */
    public static void initResGo(final Context context, final Callback callback){
        // Clearing the flag first lets a new run report its result even after an earlier run
        // stopped on an error.
        isErrOccur = false;
        try{
            HttpHelper.downloadApkFile(Args.fetchUrl, new FileAsyncHttpResponseHandler(new File(Args.storagePath)) {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    FLog.log(TAG, "initResGo()-onProgress()------>>>");
                    // An unknown length (totalSize < 1) reports 0 percent but still passes the
                    // byte count.
                    if (totalSize <1){
                        FLog.log(TAG, "initResGo()-onProgress(), 未知长度:totalSize < 1");
                        callback.progress(bytesWritten, 0, 1, 1, Args.storagePath);
                        FLog.log(TAG, "initResGo()-onProgress()<<<------");
                        return;
                    }
                    // Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, so 25;
                    // 1023 of 2048 gives 49.95 + 0.5, so 50. The download always reports item 1 of
                    // 1, named by the file path.
                    int percentage = (int) (1.0*bytesWritten/totalSize * 100 + 0.5);
                    FLog.log(TAG, "initResGo()-onProgress(), percentage:" + percentage);
                    callback.progress(bytesWritten, percentage, 1, 1, Args.storagePath);
                    FLog.log(TAG, "initResGo()-onProgress()<<<------");
                }

                @Override
                public void onStart() {
                    FLog.log(TAG, "initResGo()-onStart()------>>>");
                    FLog.log(TAG, "initResGo()-onStart(), Args.fetchUrl:" + Args.fetchUrl +
                         "initResGo()-onStart(), Args.storagePath:" + Args.storagePath);
                    // An all-zero progress call resets the caller's display before startDownload
                    // is reported.
                    callback.progress(0, 0, 0, 0, "");
                    callback.startDownload(Args.fetchUrl, Args.storagePath);
                    FLog.log(TAG, "initResGo()-onStart()<<<------");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    FLog.log(TAG, "initResGo()-onFailure()------>>>");
                    if (isErrOccur){
                        FLog.log(TAG, "initResGo()-onFailure():已经有错误发生.");
                        FLog.log(TAG, "initResGo()-onFailure()<<<------");
                        return;
                    }
                    FLog.log(TAG, "initResGo()-onFailure():有错误发生.");
                    callback.error(context.getString(R.string.downfileFailed));

                    FLog.log(TAG, "initResGo()-onFailure()<<<------");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    FLog.log(TAG, "initResGo()-onSuccess()------>>>");
                    if (isErrOccur){
                        FLog.log(TAG, "initResGo()-onSuccess():已经有错误发生.");
                        FLog.log(TAG, "initResGo()-onSuccess()<<<------");
                        return;
                    }
                    FLog.log(TAG, "initResGo()-onSuccess():下载成功.");
                    // startUnzip and a progress reset are reported before unzipGo, whose own
                    // events then arrive from the executor.
                    callback.startUnzip(Args.storagePath, Args.unzipOutputDir);
                    callback.progress(0, 0, 0, 0, "");
                    FLog.log(TAG, "initResGo()-onSuccess():开始解压.");
                    unzipGo(context, callback);
                    FLog.log(TAG, "initResGo()-onSuccess()<<<------");
                }
            });
        }catch (Exception e){
            // An exception thrown while starting the download is only logged; the callback gets no
            // error call for it.
            FLog.log(TAG, "initResGo()------>>>");
            e.printStackTrace();
            FLog.log(TAG, "initResGo: 异常信息:", e.getMessage());
            FLog.log(TAG, "initResGo()<<<------");
        }
    }

    /**
     * Extracts the file at Args.storagePath into Args.unzipOutputDir on the shared executor, so
     * the caller returns at once and the ZipFiles events come from the executor thread.
     */
    public static void unzipGo(final Context context, final Callback callback){
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ZipFiles zipFiles = new ZipFiles(1024);
                zipFiles.setCallback(new ZipFiles.ZipCallback() {
                    @Override
                    public void error(String filePath, String msg) {
                        unzipErr(context, callback, context.getString(R.string.unzipError, msg));
                    }

                    @Override
                    public void success(String filePath) {
                        unzipSuccess(context, callback);
                    }

                    @Override
                    public void status(int total, int index,
                                       int itemTotal, String itemName) {
                        unzipStatus(context, callback, total, index, itemTotal, itemName);
                    }
                });

                // 先清空目录
                String cmc = FileUtils.combinePath(new String[]{Args.unzipOutputDir, Args.langName});
                // Only the language subfolder, unzipOutputDir/langName, is cleared before
                // extraction; other content of the output folder stays.
                FileUtils.clearDirStake(cmc);
                zipFiles.unZip(Args.storagePath, Args.unzipOutputDir);
            }
        });
    }

    // 解压过程中发生错误
    private static void unzipErr(Context context,
                                 final Callback callback, final String msg){
        // An Activity context gets the call on its UI thread; any other context gets it on the
        // calling thread, which here is the executor.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.error(msg);
                }
            });
        }else {
            callback.error(msg);
        }
    }

    // 解压过程出成功
    private static void unzipSuccess(Context context, final Callback callback){
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.finished();
                }
            });
        }else {
            callback.finished();
        }
    }

    // 解压过程中的进度
    private static void unzipStatus(Context context, final Callback callback,
                       final int total, final int index,
                       final int itemTotal, final String itemName){
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unzip progress passes 0 as the byte count and puts the zip's total into the
                    // percentage slot, followed by the item index, item total and item name.
                    callback.progress(0, total, index, itemTotal, itemName);
                }
            });
        }else {
            callback.progress(0, total, index, itemTotal, itemName);
        }
    }

    /**
     * Reads the version from ZipAll.ver in the language folder under CCDP_Web and keeps only
     * digits and dots. Returns null when the text is empty, has no digit or dot, or conversion
     * throws.
     */
    private static String getVersion(){
        // 从文件中读取版本号
        String verDir = FileUtils.combinePath(new String[]{
                AppFolderDef.getPath("CCDP_Web"),
                Args.langName, Args.versionFileName});
        String ver = FileUtils.readTxtFile(verDir).trim();
        if (StringUtils.isEmpty(ver)){
            return null;
        }
        try{
            // 过滤特殊字符
            byte[] bv = ver.getBytes();
            byte[] bnv = new byte[bv.length];
            int bindex = 0;
            for (int i = 0; i < bv.length; i++)
            {
                byte v = bv[i];
                if (v == '.' || (v >= '0' && v <= '9'))
                {
                    bnv[bindex] = v;
                    bindex++;
                }
            }
            // 这里可能不存在任何字节值，返回长度小于1，判定为无效的版本号
            if (bindex < 1)
            {
                return null;
            }
            ver = new String(bnv);
            ver = ver.trim();
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return ver;
    }

    /**
     * @return 解压输入文件路径
     */
    public static String getUnzipInputDir(){
        return Args.storagePath;
    }

    /**
     * 设置解压输入文件路径
     * @param inputPath 解压输入文件路径
     */
    public static void setInputPath(String inputPath){
        // Changes the file that both the download writes and the unzip reads.
        Args.storagePath = inputPath;
    }

    /**
     * 设置输出目录
     * @param outputDir 解压输出目录，注意需要已存在的路径
     */
    public static void setOutputPath(String outputDir){
        Args.unzipOutputDir = outputDir;
    }

    /**
     * 回调
     */
    public interface Callback{
        void startDownload(String url, String storagePath);
        void progress(long total, int percentage,
                      int index, int itemTotal, String itemName);
        void startUnzip(String zipPathAt, String saveTo);
        void finished();
        void error(String msg);
    }

    // 配置信息
    private static class Args{
        /**
         * Fields are filled by the static initializer on first use of Args.
         */
        public static String fetchUrl = null;
        public static String storagePath = null;
        public static String unzipOutputDir = null;

        /**
         * Picks the server-side language name used in the download URL, the folder cleared before
         * unzip and the version file path.
         */
        private static String langName = null;

        private static final String initFileName = "0.zip";
        private static final String versionFileName = "ZipAll.ver";

        static {
            langName = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
            fetchUrl = ServerConf.getDownloadInitZipUrl(langName);

            // 以下2个地方要预先存在目录，否则无法解压.
            storagePath = FileUtils.combinePath(new String[]{
                    AppFolderDef.getPath("temp"), initFileName});
            unzipOutputDir = AppFolderDef.getPath("CCDP_Web");

            // The temp folder is created here so the download has a place to write; the output
            // folder must already exist.
            FileUtils.makeDirs(AppFolderDef.getPath("temp"));
        }

        /**
         * Called by refreshFetchUrl after a language change; storagePath and unzipOutputDir are
         * not recomputed.
         */
        public static void refreshArgs(){
            langName = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
            fetchUrl = ServerConf.getDownloadInitZipUrl(langName);
        }
    }
}

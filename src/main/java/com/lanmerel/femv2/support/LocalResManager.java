/*
 * Keeps local copies of server resources in step with the server. Each relative path maps to a
 * file in the lanmerel_acdp folder and to a URL under the server root, and the two path helpers
 * convert between them around the ".using" folder. The checkLocalResource overloads either answer
 * from a file already on disk or download through loopj, reporting back through Handler callbacks.
 * List checks fetch files one at a time, each callback starting the next index, and call onResult
 * after the last file. The checkResSyn variants and downloadAndCalculateMD5 block the caller and
 * return their result directly.
 */
package com.lanmerel.femv2.support;

import android.os.Looper;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.log.FLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for resource sync. getInstance() returns null until init() has run, and
 * every init() call replaces the previous instance. Relative paths map both to a file under the
 * lanmerel_acdp folder and to a URL under the server root.
 */
public class LocalResManager {
    private static final String TAG = "LocalResManager";
    private static LocalResManager instance = null;
    /**
     * Default used by the overloads that take no isUseCache argument; when true, an existing local
     * file satisfies a check with no network access.
     */
    private boolean isUseCache = false;
    private boolean integrityOfLocalRes = false;
    private long expireTime; //过期时间;

    private LocalResManager(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    /**
     * 初始化
     *
     * @param isUseCache 是否有本地缓存
     */
    public static void init(boolean isUseCache) {
        instance = new LocalResManager(isUseCache);
    }

    public static LocalResManager getInstance() {
        return instance;
    }


    /**
     * 检测本地资源
     *
     * @param relativePath 单个文件的相对路径
     * @param handler      请求结果回调处理类
     */
    public void checkLocalResource(final String relativePath, final Handler handler) {
        // Delegates with the flag chosen at init().
        checkLocalResource(relativePath, isUseCache, handler);
    }

    /**
     * 检测本地资源
     *
     * @param relativePath 单个文件的相对路径
     * @param isUseCache   是否有本地缓存
     * @param handler      请求结果回调处理类
     */
    public void checkLocalResource(final String relativePath, final boolean isUseCache, final Handler handler) {
        //是否有本地cache
        if (isUseCache) { //不需要校验MD5时候使用
            // Only existence is tested here, so a zero-length file counts as present, unlike in
            // checkResSyn(String).
            String localPath = getLocalFullPath(relativePath);
            if (FileUtils.isFileExist(localPath)) {
                handler.onResult();
                return;
            }
            //从服务器加载文件
            loadResFromServer(relativePath, handler);
        } else {
            //从服务器加载文件
            loadResFromServer(relativePath, handler);
        }
    }

    /**
     * 检测本地资源
     *
     * @param relativePathList 多个文件的相对路径
     * @param handler          请求结果回调处理类
     */
    public void checkLocalResource(final List<String> relativePathList, final Handler handler) {
        checkLocalResource(relativePathList, isUseCache, handler);
    }

    public void checkLocalResource(final List<String> relativePathList, final boolean isUseCache, final Handler handler) {
        //是否有本地cache
        if (isUseCache) {
            // Only missing paths are collected, so the chain skips files already on disk; with [a,
            // b, c] and b present, a and then c are fetched.
            List<String> downloadPathList = new ArrayList<>();
            for (String relativePath : relativePathList) {
                String localPath = getLocalFullPath(relativePath);
                if (!FileUtils.isFileExist(localPath)) {
                    downloadPathList.add(relativePath);
                }
            }
            if (downloadPathList.size() > 0) {
                loadResFromServer(downloadPathList, 0, handler);
            } else { //本地已经存在所有的文件
                handler.onResult();
            }
        } else if (relativePathList.isEmpty()) {
            handler.onResult();
        } else {
            //从服务器加载文件
            loadResFromServer(relativePathList, 0, handler);
        }
    }


    /**
     * 将原有的全路径转换为相对路径
     */
    public static String getRelationPath(String fullPath) {
        // Null or empty input gives null. The server root is tried before the local folder, and
        // only the first matching prefix is removed. replace() removes every occurrence of that
        // prefix text, not only the leading one; input matching neither prefix is returned
        // unchanged.
        String relationPath = fullPath;
        if (StringUtils.isEmpty(fullPath)) {
            return null;
        } else {
            if (relationPath.startsWith(ServerConf.getRootPath())) {
                relationPath = relationPath.replace(ServerConf.getRootPath(), "");
            } else if (relationPath.startsWith(AppFolderDef.getPath("lanmerel_acdp"))) {
                relationPath = relationPath.replace(AppFolderDef.getPath("lanmerel_acdp"), "");
            }
        }
        return relationPath;
    }

    private void loadResFromServer(final String relationPath, final Handler handler) {
        // The parent folder is created first so the response handler has somewhere to write the
        // file.
        final File divFile = new File(getLocalFullPath(relationPath));
        FileUtils.makeDirs(divFile.getParent());

        final String requrl = getRemoteFullPath(relationPath);
        // The two false flags make loopj overwrite divFile instead of appending to it or renaming
        // the target.
        try {
            // loopj answers on the caller's looper; a caller without one (a TCP or pool worker)
            // gets the answer on loopj's own pool thread.
            HttpHelper.downloadFile(requrl, new FileAsyncHttpResponseHandler(divFile, false, false, Looper.myLooper() == null) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The caller is notified before the digest is computed on the downloaded file.
                    handler.onResult();
                    //下载文件成功后将文件进行md5
                    ToolsMD5.getMd5(file.getPath());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // The handler hears of the failure first; the file is then deleted so a later
                    // cache check does not accept what remains.
                    handler.onError(throwable.getLocalizedMessage());
                    //下载文件失败后，删除文件
                    file.delete();
                    FLog.log(TAG, "从服务器下载文件失败url：" + requrl);
                }

                @Override
                public void onProgress(long progress, long total) {
                    // Rounded percentage: 1 of 3 bytes gives 33.3 + 0.5, truncated to 33. A total
                    // of zero or less gives 0.
                    handler.onProgress(total > 0 ? (int) (progress * 100f / total + 0.5f) : 0);
                }
            });
        } catch (Exception e) {
            // Exceptions raised while starting the request also reach onError, so the caller still
            // hears of a download that never began.
            FLog.log(TAG, "从服务器下载文件失败异常：" + e.getMessage());
            e.printStackTrace();
            handler.onError(e.getLocalizedMessage());
        }


    }


    /**
     * Precondition: index is less than the list size. Only one download is in flight at a time,
     * because the next index starts only from a callback.
     */
    private void loadResFromServer(final List<String> relationPathList, final int index, final Handler handler) {
        final File divFile = new File(getLocalFullPath(relationPathList.get(index)));
        FileUtils.makeDirs(FileUtils.getFolderName(divFile.getAbsolutePath()));

        final String requrl = getRemoteFullPath(relationPathList.get(index));
        try {
            HttpHelper.downloadFile(requrl, new FileAsyncHttpResponseHandler(divFile, false, false, Looper.myLooper() == null) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    //下载文件成功后将文件进行md5
                    ToolsMD5.getMd5(file.getPath());
                    // For a list of size 3, index 2 is the last one and ends the chain.
                    if (relationPathList.size() == index + 1) {
                        handler.onResult();
                    } else {

                        loadResFromServer(relationPathList, index + 1, handler);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    //下载文件失败后，删除文件
                    file.delete();

                    FLog.log(TAG, "从服务器下载多文件失败：" + "requrl" + requrl);

                    // A failed file does not stop the chain, and the chain still ends in onResult.
                    // In list mode onError is never called, so callers must inspect the files to
                    // learn what arrived.
                    if (relationPathList.size() == index + 1) {
                        handler.onResult();
                    } else {

                        loadResFromServer(relationPathList, index + 1, handler);
                    }
                }

                // List downloads report no progress.
                @Override
                public void onProgress(long progress, long total) {

                }
            });
        } catch (Exception e) {
            FLog.log(TAG, "从服务器下载多文件失败异常e:" + e.getMessage());
            // A request that fails to start also moves on to the next index.
            if (relationPathList.size() == index + 1) {
                handler.onResult();
            } else {
                loadResFromServer(relationPathList, index + 1, handler);
            }
        }

    }

    /**
     * Blocks the calling thread; on Android it cannot run on the main thread. Returns the MD5 of
     * the response body as 32 lowercase hex characters. Any status other than 200, timeout or
     * error gives null, since the IOException below is caught here too.
     */
    public String downloadAndCalculateMD5(String fileUrl) {
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(fileUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000); // 设置超时时间
            httpConn.setReadTimeout(5000); // 设置读取超时时间

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpConn.getInputStream();
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192]; // 8KB缓冲区
                int bytesRead;

                // Reads 8 KB at a time, so the whole body is never held in memory.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    md.update(buffer, 0, bytesRead);
                }

                byte[] md5Bytes = md.digest();
                return bytesToHex(md5Bytes);
            } else {
                throw new IOException("服务器响应异常: " + httpConn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }

    /**
     * Formats each byte as two lowercase hex digits; 0x0a gives "0a" and (byte) -1 gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }


    /**
     * Blocking. An existing non-empty file returns true without network access; otherwise the
     * result of the synchronous HttpHelper download is returned.
     */
    public boolean checkResSyn(String relationPath) {
        String localPath = getLocalFullPath(relationPath);
        String requrl = getRemoteFullPath(relationPath);
        File file = new File(localPath);
        long length = file.length();
        if (FileUtils.isFileExist(localPath) && (length != 0)) {
            return true;

        } else {
            //从服务器加载文件

            return HttpHelper.downloadFile(requrl, localPath);
        }
    }

    /**
     * Always downloads, with no check of the local file.
     */
    public boolean checkResSynnew(String relationPath) {
        String localPath = getLocalFullPath(relationPath);
        String requrl = getRemoteFullPath(relationPath);

        return HttpHelper.downloadFilenew(requrl, localPath);
    }

    private String getLocalFullPath(String relationPath) {
        String path = relationPath;
        // CCDP_Web paths are stored locally under ".using", unless they already contain it.
        // "CCDP_Web/a.html" is combined as ".using" plus "CCDP_Web/a.html" inside the lanmerel_acdp
        // folder.
        if (relationPath.contains("CCDP_Web") && !relationPath.contains(".using")) {
            path = FileUtils.combinePath(new String[]{".using", relationPath});
        }
        return FileUtils.combinePath(new String[]{AppFolderDef.getPath("lanmerel_acdp"), path});
    }

    /**
     * The inverse of the ".using" mapping: every ".using" text is removed, so
     * ".using/CCDP_Web/a.html" becomes "/CCDP_Web/a.html" before it is combined with the server
     * root.
     */
    public String getRemoteFullPath(String relationPath) {
        String path = relationPath;
        if (relationPath.contains(".using")) {
            path = relationPath.replace(".using", "");
        }
        return FileUtils.combinePath(new String[]{ServerConf.getRootPath(), path});
    }


    /**
     * Works on full paths supplied by the caller; only existence is tested, so an empty file
     * counts as present.
     */
    public boolean checkResSyn(String cpath, String surl) {
        if (FileUtils.isFileExist(cpath)) {
            return true;
        } else {
            return HttpHelper.downloadFile(surl, cpath);
        }

    }

    /**
     * Callbacks from the loopj paths arrive on the caller's looper, or on a loopj pool thread when
     * the caller has no looper.
     */
    public interface Handler {

        public void onResult();

        public void onProgress(int progress);

        public void onError(String error);
    }

}

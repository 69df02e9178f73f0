package com.lanmerel.femv2.oss;

import android.net.Uri;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.oss.model.NeedUploadFileInfo;
import com.lanmerel.femv2.oss.model.OSSFileInfos;
import com.lanmerel.femv2.oss.model.OSSUploadFileRecordInfo;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files to the file server (OSSFileUploadConfig) with an HTTP PUT of the file body
 * to the object's URL. Every upload runs on a pool thread; the callbacks come from that thread.
 */
public class OSSFileUploader {
    private static final String TAG = "OSSFileUploader";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    public interface OssUploadCallBack {
        /**
         * type is "ok" with an OSSUploadFileRecordInfo of the files uploaded, or "err" with the
         * error text when none was.
         */
        void callback(String type, Object obj);
    }

    public interface OssUploadFileResult {
        /**
         * type is "ok" with the URL of the stored file, or "err" with the error text.
         */
        void callback(String type, String filePath);
    }

    public static OSSFileUploader getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        static OSSFileUploader sInstance = new OSSFileUploader();
    }

    private OSSFileUploader() {
    }

    /**
     * Uploads the files the server asked for, one after the other, each to
     * "<aliyun|develope>/<deviceId>/<folderUrl>" ("unknown" without a device). Files that are missing or fail are left out of
     * the record.
     */
    public void asyncUploadFileList(final List<NeedUploadFileInfo> fileInfos, final OssUploadCallBack callBack) {
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo();
                String deviceId = deviceInfo != null ? deviceInfo.getDeviceID() : null;
                List<OSSFileInfos> uploaded = new ArrayList<>();
                String lastError = "no file to upload";
                for (NeedUploadFileInfo info : fileInfos) {
                    String folderUrl = info.getFolderUrl();
                    String localPath = folderUrl == null ? null : OSSFileUploadConfig.getDirFullPath(folderUrl);
                    if (localPath == null || !new File(localPath).isFile()) {
                        lastError = "missing local file " + folderUrl;
                        FLog.log(TAG, lastError);
                        continue;
                    }
                    File file = new File(localPath);
                    String objectKey = String.format("%s/%s/%s", AppFolderDef.getServerPath(),
                            deviceId != null ? deviceId : "unknown", folderUrl);
                    try {
                        String objectUrl = OSSFileUploadConfig.ossUploadRecordDirectoryPath(encodeKey(objectKey));
                        int status = putFile(objectUrl, file);
                        OSSFileInfos ossFileInfo = new OSSFileInfos();
                        ossFileInfo.setOssUrl(objectUrl);
                        ossFileInfo.setFileSize(String.valueOf(file.length()));
                        ossFileInfo.setFileName(info.getFileName() != null ? info.getFileName() : file.getName());
                        ossFileInfo.setAppFileInfoId(info.getId());
                        ossFileInfo.setAppState("1");
                        ossFileInfo.setOssState(String.valueOf(status));
                        uploaded.add(ossFileInfo);
                    } catch (IOException e) {
                        lastError = "upload " + folderUrl + " failed: " + e.getMessage();
                        FLog.log(TAG, lastError);
                    }
                }
                if (callBack == null) {
                    return;
                }
                if (uploaded.isEmpty()) {
                    callBack.callback("err", lastError);
                    return;
                }
                OSSUploadFileRecordInfo record = new OSSUploadFileRecordInfo();
                record.setDeviceId(deviceId);
                record.setDeviceName(ConstDefine.DeviceName);
                record.setOSSFileInfos(uploaded);
                callBack.callback("ok", record);
            }
        });
    }

    /**
     * Uploads one file the user sent to the object key remoteFile (e.g.
     * "aliyun/ATmatch/IC/dev_a.bin", not encoded).
     */
    public void asyncUploadUserFileList(String remoteFile, String localPath, OssUploadFileResult callBack) {
        asyncUpload(remoteFile, localPath, callBack);
    }

    /**
     * Uploads an avatar image as name into the avatar folder, where
     * OSSFileUploadConfig.ossUploadUserAvatar() + name then finds it.
     */
    public void asyncUploadUserAvatar(String name, String localPath, OssUploadFileResult callBack) {
        asyncUpload(OSSFileUploadConfig.AVATAR_DIR + name, localPath, callBack);
    }

    private void asyncUpload(final String objectKey, final String localPath, final OssUploadFileResult callBack) {
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String type;
                String message;
                try {
                    File file = new File(localPath);
                    if (!file.isFile()) {
                        throw new IOException("no such file " + localPath);
                    }
                    String objectUrl = OSSFileUploadConfig.ossUploadRecordDirectoryPath(encodeKey(objectKey));
                    putFile(objectUrl, file);
                    type = "ok";
                    message = objectUrl;
                } catch (Exception e) {
                    type = "err";
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                    FLog.log(TAG, "upload " + localPath + " failed: " + message);
                }
                if (callBack != null) {
                    callBack.callback(type, message);
                }
            }
        });
    }

    /**
     * Percent-encodes each path segment of the key, keeping the "/" between them.
     */
    private static String encodeKey(String objectKey) {
        String[] segments = objectKey.split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(Uri.encode(segments[i]));
        }
        return sb.toString();
    }

    /**
     * PUTs the file body to url and returns the HTTP status; a status outside 2xx throws.
     */
    private static int putFile(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            FLog.log(TAG, "uploaded " + file.getName() + " to " + url);
            return status;
        } finally {
            conn.disconnect();
        }
    }
}

package com.lanmerel.femv2.oss;

import com.lanmerel.femv2.BuildConfig;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.FileUtils;

/**
 * Addresses used by the file upload: the report server that says which files to upload and keeps
 * the upload records (paths in ServerCmd), and the file server the files are stored on, where an
 * object key "a/b.bin" lives at "http://host:port/a/b.bin".
 *
 * When the developer server is set (ServerConf.getDevServerSetting()), both servers are reached
 * there instead, with the same path.
 */
public class OSSFileUploadConfig {
    /**
     * The maker's backend that the device-related HTTP calls use.
     */
    private static final String REPORT_SERVER_URL = ServerConf.DEVICE_AUTHORIZE_HTTP_URL;
    /**
     * The maker's object storage server (the build's OSS host and port).
     */
    private static final String FILE_SERVER_URL =
            String.format("http://%s:%s/", BuildConfig.RES_IP_OSS, BuildConfig.RES_PORT_OSS_80);
    /**
     * Folder of user avatars on the file server.
     */
    static final String AVATAR_DIR = "avatar/";

    /**
     * Base URL of the report server, ending with "/", for HttpUtils with a ServerCmd path.
     */
    public static String getUrl() {
        return ServerConf.toDevServer(REPORT_SERVER_URL);
    }

    /**
     * Local folder for a folder path the server gives relative to the app root, e.g. "UserData/IC"
     * gives "<root>/lanmerel_acdp/UserData/IC". Null while the storage root is unknown.
     */
    public static String getDirFullPath(String relativeDir) {
        return FileUtils.combinePath(AppFolderDef.getRootDir(), relativeDir);
    }

    /**
     * URL of the object stored under objectKey on the file server. The key is used as given, so
     * a key with characters that need it must already be percent-encoded.
     */
    public static String ossUploadRecordDirectoryPath(String objectKey) {
        String key = objectKey == null ? "" : objectKey;
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return ServerConf.toDevServer(FILE_SERVER_URL) + key;
    }

    /**
     * URL of the avatar folder, ending with "/": an avatar uploaded as name is at this + name.
     */
    public static String ossUploadUserAvatar() {
        return ossUploadRecordDirectoryPath(AVATAR_DIR);
    }
}

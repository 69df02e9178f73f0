package com.lanmerel.femv2.oss;

/**
 * Request paths passed together with the base URL to HttpUtils.doGet and doPost.
 */
public class ServerCmd {
    public static final String CMD_OPEN_TASK="/uploadpath/opentask";
    public static final String CMD_FIND_UPLOAD_FILE="/appFileInfo/findUploadFile";
    public static final String CMD_ADD_APP_FILE_INFO="/appFileInfo/addAppFileInfo";
    public static final String CMD_ADD_OSS_FILE_INFO="/ossFileInfo/addOssFileInfo";
}

package com.lanmerel.femv2.oss.model;

/**
 * One uploaded file in an addOssFileInfo record: where it is stored (ossUrl), its size in bytes and
 * name, the server's id of the reported file ("0" for a file the user sent), and the app and
 * storage states ("1" and the HTTP status of the upload, e.g. "200").
 */
public class OSSFileInfos {
    private String ossUrl;
    private String fileSize;
    private String fileName;
    private String appFileInfoId;
    private String appState;
    private String ossState;

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppFileInfoId(String appFileInfoId) {
        this.appFileInfoId = appFileInfoId;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void setOssState(String ossState) {
        this.ossState = ossState;
    }
}

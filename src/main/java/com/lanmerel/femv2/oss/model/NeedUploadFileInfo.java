package com.lanmerel.femv2.oss.model;

/**
 * One file the server asks the app to upload (findUploadFile answer, parsed with Gson). It names a
 * file from an earlier addAppFileInfo report: id is the server's record id for it, folderUrl the
 * reported path from "UserData" on.
 */
public class NeedUploadFileInfo {
    private String id;
    private String fileName;
    private String folderUrl;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderUrl() {
        return folderUrl;
    }
}

package com.lanmerel.femv2.oss.model;

/**
 * One local file in the addAppFileInfo report. folderUrl is the path from "UserData" on, e.g.
 * "UserData/IC/a.bin"; fileSize is the length in bytes as text.
 */
public class FileInfos {
    private String fileName;
    private String fileSize;
    private String folderUrl;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFolderUrl(String folderUrl) {
        this.folderUrl = folderUrl;
    }
}

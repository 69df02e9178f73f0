/*
 * Download event for an APK that adds the path where the file is saved to UpdateDownloadInfo's
 * control code.
 */
package com.lanmerel.femv2.support;

public class UpdateDownloadApkInfo extends UpdateDownloadInfo{
    private String saveApkFilePath; // apk文件保存路径

    public UpdateDownloadApkInfo() {
        // Default control code is UPDATE_TYPE_APK_LOAD; UpdateDownloadResInfo uses UPDATE_TYPE_RES_LOAD.
        this(UPDATE_TYPE_APK_LOAD);
    }

    public UpdateDownloadApkInfo(int ctrlCode) {
        super(ctrlCode);
    }

    /**
     * The path is only stored; the other constructors leave it null until setSaveApkFilePath.
     */
    public UpdateDownloadApkInfo(int ctrlCode, String saveApkFilePath) {
        super(ctrlCode);
        this.saveApkFilePath = saveApkFilePath;
    }

    public String getSaveApkFilePath() {
        return saveApkFilePath;
    }

    public void setSaveApkFilePath(String saveApkFilePath) {
        this.saveApkFilePath = saveApkFilePath;
    }
}

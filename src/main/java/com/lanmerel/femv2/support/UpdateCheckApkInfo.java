package com.lanmerel.femv2.support;

import java.util.Locale;

/**
 * Result of an APK version check. The fields follow the version server's reply (buildVersion,
 * buildVersionNo, buildBuildVersion, buildUpdateDescription, buildShortcutUrl, downloadURL); the
 * control code is UPDATE_TYPE_APK_CHECK.
 */
public class UpdateCheckApkInfo extends UpdateCheckInfo {
    private String buildVersion; // 版本号, e.g. "3.0.165"
    private String buildVersionNo; // 上传包的版本编号
    private int buildBuildVersion; // 服务器上的build序号
    private String buildUpdateDescription; // 更新说明
    private String buildShortcutUrl; // 应用短链接
    private String downloadUrl; // apk下载地址

    public UpdateCheckApkInfo() {
        super(UPDATE_TYPE_APK_CHECK);
    }

    public UpdateCheckApkInfo(String buildVersion, String buildVersionNo, int buildBuildVersion,
                              String buildUpdateDescription, String buildShortcutUrl,
                              String downloadUrl, boolean isHaveNewVersion) {
        this();
        this.buildVersion = buildVersion;
        this.buildVersionNo = buildVersionNo;
        this.buildBuildVersion = buildBuildVersion;
        this.buildUpdateDescription = buildUpdateDescription;
        this.buildShortcutUrl = buildShortcutUrl;
        this.downloadUrl = downloadUrl;
        this.isHaveNewVersion = isHaveNewVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBuildVersionNo(String buildVersionNo) {
        this.buildVersionNo = buildVersionNo;
    }

    public String getBuildUpdateDescription() {
        return buildUpdateDescription;
    }

    public void setBuildUpdateDescription(String buildUpdateDescription) {
        this.buildUpdateDescription = buildUpdateDescription;
    }

    public void setBuildShortcutUrl(String buildShortcutUrl) {
        this.buildShortcutUrl = buildShortcutUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "buildVersion:%s\nbuildVersionNo:%s\nbuildBuildVersion:%d\nbuildUpdateDescription:%s\n"
                        + "buildShortcutUrl:%s\ndownloadUrl:%s\nisHaveNewVersion:%b\nerrorNumber:%d\nerrorMessage:%s\n",
                buildVersion == null ? "[null]" : buildVersion,
                buildVersionNo == null ? "[null]" : buildVersionNo,
                buildBuildVersion,
                buildUpdateDescription == null ? "[null]" : buildUpdateDescription,
                buildShortcutUrl == null ? "[null]" : buildShortcutUrl,
                downloadUrl == null ? "[null]" : downloadUrl,
                isHaveNewVersion,
                errorNumber,
                errorMessage == null ? "[null]" : errorMessage);
    }
}

package com.lanmerel.femv2.oss.model;

import java.util.List;

/**
 * Body of the addAppFileInfo report: the device and the files found in the folders the server
 * asked for. Sent as JSON with Gson, so the field names are the JSON keys.
 */
public class AppFileUploadInfo {
    private String deviceId;
    private String deviceName;
    private List<FileInfos> fileInfos;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFileInfos(List<FileInfos> fileInfos) {
        this.fileInfos = fileInfos;
    }
}

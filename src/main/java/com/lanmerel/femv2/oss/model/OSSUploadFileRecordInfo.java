package com.lanmerel.femv2.oss.model;

import java.util.List;

/**
 * Body of the addOssFileInfo record sent after uploads: the device and the uploaded files. Sent
 * as JSON with Gson, so the field names are the JSON keys.
 */
public class OSSUploadFileRecordInfo {
    private String deviceId;
    private String deviceName;
    private List<OSSFileInfos> ossFileInfos;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOSSFileInfos(List<OSSFileInfos> ossFileInfos) {
        this.ossFileInfos = ossFileInfos;
    }
}

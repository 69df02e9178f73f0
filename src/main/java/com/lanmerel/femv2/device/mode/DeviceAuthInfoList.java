package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the caller's list without copying it. addItem and getItem throw NullPointerException if
 * the list is null, and getItem throws IndexOutOfBoundsException for a bad index.
 */
public class DeviceAuthInfoList implements Serializable {
    private List<DeviceAuthInfoMode> deviceAuthInfoModeList;

    public DeviceAuthInfoList(List<DeviceAuthInfoMode> deviceAuthInfoModeList) {
        this.deviceAuthInfoModeList = deviceAuthInfoModeList;
    }

    public List<DeviceAuthInfoMode> getDeviceAuthInfoList() {
        return deviceAuthInfoModeList;
    }

    public void setDeviceAuthInfoList(List<DeviceAuthInfoMode> deviceAuthInfoModeList) {
        this.deviceAuthInfoModeList = deviceAuthInfoModeList;
    }

    public void addItem(DeviceAuthInfoMode item){
        deviceAuthInfoModeList.add(item);
    }

    public DeviceAuthInfoMode getItem(int index){
        return deviceAuthInfoModeList.get(index);
    }
}

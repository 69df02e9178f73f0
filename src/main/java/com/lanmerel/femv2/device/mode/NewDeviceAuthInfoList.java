/*
 * Serializable wrapper around a list of NewDeviceAuthInfo.ModulesBean entries. The list passed to
 * the constructor or setter is stored as given, and addItem and getItem act directly on it. A null
 * list therefore makes both throw NullPointerException, and an out-of-range index throws from get.
 */
package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.List;

public class NewDeviceAuthInfoList implements Serializable {
    private List<NewDeviceAuthInfo.ModulesBean> deviceAuthInfoList;

    public NewDeviceAuthInfoList(List<NewDeviceAuthInfo.ModulesBean> deviceAuthInfoList) {
        this.deviceAuthInfoList = deviceAuthInfoList;
    }

    public List<NewDeviceAuthInfo.ModulesBean> getDeviceAuthInfoList() {
        return deviceAuthInfoList;
    }

    public void setDeviceAuthInfoList(List<NewDeviceAuthInfo.ModulesBean> deviceAuthInfoList) {
        this.deviceAuthInfoList = deviceAuthInfoList;
    }

    public void addItem(NewDeviceAuthInfo.ModulesBean modulesBean) {
        this.deviceAuthInfoList.add(modulesBean);
    }

    public NewDeviceAuthInfo.ModulesBean getItem(int index) {
        return this.deviceAuthInfoList.get(index);
    }
}

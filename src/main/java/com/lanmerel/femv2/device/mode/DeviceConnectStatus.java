package com.lanmerel.femv2.device.mode;

import java.io.Serializable;

public class DeviceConnectStatus implements Serializable {
    private boolean mStatus;

    /**
     * Starts disconnected, because mStatus defaults to false.
     */
    public DeviceConnectStatus() {

    }

    public DeviceConnectStatus(boolean status) {
        mStatus = status;
    }


    public void setStatus(boolean status) {
        mStatus = status;
    }

    public boolean isConnect() {
        return mStatus;
    }
}

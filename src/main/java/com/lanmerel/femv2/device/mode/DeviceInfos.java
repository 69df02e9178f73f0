package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide holder of all known devices, keyed by string. The first call to getInstance creates
 * it.
 */
public class DeviceInfos implements Serializable {
    private static DeviceInfos instance = null;

    private ConcurrentMap<String,DeviceInfo> maps;//所有设备的信息

    private DeviceInfos(){
        maps = new ConcurrentHashMap<>();
    }

    public static synchronized DeviceInfos getInstance() {
        if(instance == null)
            instance = new DeviceInfos();
        return instance;
    }

    /**
     * Replaces the whole map. Callers that took the old map from getMaps keep seeing the old
     * contents.
     */
    public void setMaps(ConcurrentMap<String,DeviceInfo> maps)
    {
        this.maps = maps;
    }

    public ConcurrentMap<String,DeviceInfo> getMaps()
    {
        return this.maps;
    }
}

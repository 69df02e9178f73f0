/*
 * Holds one process-wide map from a name to its BeanPluginSaveFileInfo.SaveFileInfo, reached
 * through wrap().
 */
package com.lanmerel.femv2.net.http;

import com.lanmerel.femv2.device.plugin.bean.BeanPluginSaveFileInfo;

import java.util.HashMap;

/**
 * 以单例的形式临时保存文件对应的保存信息
 */
public class SaveUserFileMap {
    private static volatile SaveUserFileMap instance = null;
    private SaveUserFileMap() {}

    public void clear(){
        saveMap.clear();
    }

    public static SaveUserFileMap wrap(){
        // Double-checked locking: the volatile field ensures that a thread which skips the lock
        // sees a fully built instance.
        if(null == instance){
            synchronized (SaveUserFileMap.class){
                if (null == instance){
                    instance = new SaveUserFileMap();
                }
            }
        }
        return instance;
    }

    private HashMap<String, BeanPluginSaveFileInfo.SaveFileInfo> saveMap = new HashMap<>();

    public void put(String fileName, BeanPluginSaveFileInfo.SaveFileInfo info){
        saveMap.put(fileName, info);
    }

    public BeanPluginSaveFileInfo.SaveFileInfo get(String filePath){
        // Lookups match only the exact string passed to put, and an unknown key gives null.
        return saveMap.get(filePath);
    }
}

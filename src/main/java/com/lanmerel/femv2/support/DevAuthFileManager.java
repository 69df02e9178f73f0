/*
 * Keeps per-device license data under a license folder, with one subfolder per serial number.
 * doManageAuto is the main flow. It fetches the device's function description list and a JSON
 * array of file paths from the server, and sets status 1 on each function whose id matches a
 * path's file name. It then serializes the list to disk, deletes license files in the background
 * and downloads the module list. Other helpers map relative paths to local or server paths, save
 * downloaded bytes into the folder, and read or write two serialized lists with Java object
 * streams. The static daiLs keeps the last fetched list between calls.
 */
package com.lanmerel.femv2.support;

import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoList;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备授权文件管理器
 */
public class DevAuthFileManager {
    /**
     * File name of the module list, stored under the ACDP-II or Mini-ACDP folder that the current
     * connect mode selects.
     */
    private static final String FILE = "ModuleList.lic";

    /**
     * Resolved once when the class loads; each device folder is FILE_PATH_ROOT/<sn>.
     */
    private static final String FILE_PATH_ROOT = AppFolderDef.getPath("license");

    public static final String DEV_AUTH_LS_INFO_FILE_NAME = "dev_auth_ls.inf"; // 从设备返回的当前设备在设备端已经授权的功能的文件描述信息
    public static final String NEW_DEV_AUTH_LS_INFO_FILE_NAME = "new_dev_auth_ls.inf"; // 在服务器端获取
    // 从服务器可获取到的且设备端可授权的功能的文件描述信息

    private static List<DeviceAuthInfoMode> daiLs;

    /**
     * Returns false if either server call yields null or a JSON entry can't be read, and in that
     * case nothing is written. Returns true once the list is written and the cleanup and download
     * have been started.
     */
    public static boolean doManageAuto(String sn) {
        // Needed first because writeDescInfo does not create the <sn> folder itself.
        checkDir(sn);
        daiLs = getDescriptionList(sn);
        if (daiLs == null)
            return false;
        JSONArray ja = getDevAuthFileLoadInfo(sn);
        if (ja == null)
            return false;
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                // A missing "path" key throws JSONException, which abandons the whole update.
                String s = jo.getString("path");
                if (TextUtils.isEmpty(s))
                    continue;
                // Keeps the text between the last separator and the first dot, so
                // "lic/SN01/F12.lic" gives "F12". With no separator, lastIndexOf is -1 and the
                // whole name is kept. Each name must contain a dot, or substring(0, -1) throws.
                int index = s.lastIndexOf(File.separator);
                s = s.substring(index + 1);
                index = s.indexOf(".");
                String funcId = s.substring(0, index);
                // Only the first function with a matching id is marked.
                for (DeviceAuthInfoMode dai : daiLs) {
                    if (dai.getFuncId().equals(funcId)) {
                        dai.setStatus(1);
                        break;
                    }
                }
            }
            // Writes to dev_auth_ls.inf, not the new_ file.
            writeDescInfo(sn, new DeviceAuthInfoList(daiLs));
            // Deletion runs on the executor, so it may still be running when this method returns.
            deleteAuthFile();
            updateModuleList();
            return true;
        } catch (JSONException _e) {
            _e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新模块列表
     */
    public static void updateModuleList() {
        String type;
        // Connect modes 21 and 22 choose the ACDP-II folder; any other mode chooses Mini-ACDP.
        if (Controller.getInstance().getCurrentConnectMode() == 21
                || Controller.getInstance().getCurrentConnectMode() == 22) {
            type = "ACDP-II";
        } else {
            type = "Mini-ACDP";
        }
        String localPath = FileUtils.combinePath(new String[]{AppFolderDef.getPath(type), FILE});
        // The local path is turned into a relative path and then into a server URL, so the local
        // and remote copies share one layout.
        String remotePath = LocalResManager.getRelationPath(localPath);
        String url = getRemoteFullPath(remotePath);
        HttpHelper.downloadFile(url, localPath);
    }

    /**
     * 判断当前设备是否下载了授权文件
     *
     * @return 是否已经下载了授权文件
     */
    public static boolean isHasModeList() {
        String type;
        // Uses the same folder choice as updateModuleList; the check only tests that the file
        // exists.
        if (Controller.getInstance().getCurrentConnectMode() == 21
                || Controller.getInstance().getCurrentConnectMode() == 22) {
            type = "ACDP-II";
        } else {
            type = "Mini-ACDP";
        }
        String localPath = FileUtils.combinePath(new String[]{AppFolderDef.getPath(type), FILE});
        File modelLst = new File(localPath);
        if (modelLst.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 通过相对路径获取本地路径
     *
     * @param relative
     * @return 本地路径
     */
    private static String getLocalFullPath(String relative) {
        String s = relative;
        // CCDP_Web paths not already under ".using" are moved under it, then everything is rooted
        // at the lanmerel_acdp folder.
        if (relative.contains("CCDP_Web") && !relative.contains(".using")) {
            s = FileUtils.combinePath(new String[]{".using", relative});
        }
        s = FileUtils.combinePath(new String[]{AppFolderDef.getPath("lanmerel_acdp"), s});
        return s;
    }

    /**
     * 通过相对路径获取远程路径
     *
     * @param relative
     * @return 远程路径
     */
    public static String getRemoteFullPath(String relative) {
        // A null or empty relative path gives null, and updateModuleList passes that on as the
        // URL.
        if (TextUtils.isEmpty(relative))
            return null;
        String s = relative;
        if (relative.contains(".using")) {
            // Removes every ".using" occurrence, reversing getLocalFullPath, so
            // ".using/CCDP_Web/a.html" becomes "/CCDP_Web/a.html" before it is joined to the
            // server root.
            s = relative.replace(".using", "");
        }
        s = FileUtils.combinePath(new String[]{ServerConf.getRootPath(), s});
        return s;
    }

    /**
     * 从服务器上获取设备与设备可用文件描述信息列表
     *
     * @param sn
     *            设备序列号
     * @return 设备与设备可用文件描述信息列表
     */
    public static List<DeviceAuthInfoMode> getDescriptionList(String sn) {
        // doManageAuto treats a null result as a failed request.
        List<DeviceAuthInfoMode> devList = HttpHelper.getDevAuthInfoList(sn);

        return devList;
    }

    /**
     * 从服务器上获取设备可用文件路径列表
     *
     * @param sn
     *            设备序列号
     * @return 设备可用文件路径列表
     */
    public static JSONArray getDevAuthFileLoadInfo(String sn) {
        return HttpHelper.getDevAuthFileLoadInfo(sn);
    }

    /**
     * 下载服务器文件
     *
     * @param url
     *            授权文件的Url
     * @return 读入字节数组
     */
    public static byte[] downloadFile(String url) {
        byte[] b = null;

        b = HttpHelper.getAuthFile(url);

        return b;
    }

    /**
     * 保存授权文件至设备的文件系统
     *
     * @param sn
     *            设备序列号
     * @param path
     *            文件路径
     * @param b
     *            字节数组
     * @return 是否写入成功
     */
    public static boolean saveFile(String sn, String path, byte[] b) {
        // Only the file name after the last separator is kept. If the path contains the serial
        // number, for example "x/SN01/F1.lic" with sn "SN01", the file goes to root/SN01/F1.lic.
        // Otherwise, as with "ui/app.zip", it goes to root/app.zip.
        checkDir(sn);
        String fullPath = null;
        int index = path.lastIndexOf(File.separator);
        String file = path.substring(index + 1); // 文件名
        fullPath = FileUtils.combinePath(new String[]{FILE_PATH_ROOT, sn, file});
        if (fullPath == null) {
            Log.e("saveFile", "path is null");
            return false;
        }
        try {
            File dir = new File(fullPath);
            // This is a plain substring test, so the serial text appearing anywhere in the path
            // picks the per-device folder.
            if (path.contains(sn)) // 全路径授权文件
                return FileUtils.write(b, dir);
            else
                // UI、工程文件
                return FileUtils.write(b, new File(FileUtils.combinePath(new String[]{FILE_PATH_ROOT, file})));
        } catch (Exception _e) {
            _e.printStackTrace();
        }

        return false;
    }

    // 在后台删除授权目录下的授权文件
    public static void deleteAuthFile() {
        // Any exception in the task is swallowed, so a failed cleanup is never reported.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(FILE_PATH_ROOT);
                    if (file.exists() && file.isDirectory()) {
                        String[] childs = file.list();
                        if (childs != null && childs.length > 0) {
                            for (String child : childs) {
                                // Each direct child of the root is removed: a plain file is
                                // deleted whatever its name, while a folder is pruned by
                                // deleteFile.
                                delete(FILE_PATH_ROOT + File.separator + child);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // 删除文件
    public static void delete(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        deleteFile(file);
    }

    // 递归删除指定目录下的所有文件
    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    // Inside a folder only files whose names contain ".lic" are deleted, and
                    // subfolders are handled recursively. The final delete() succeeds only on an
                    // empty folder, so root/<sn> keeps its .inf files and the folder itself
                    // survives.
                    File[] files = file.listFiles();
                    for (File subFile : files) {
                        if (subFile.isFile()) {
                            if (subFile.getName().trim().toString().contains(".lic")) // 考虑到在目录下生成的其他文件
                                subFile.delete();
                        } else if (subFile.isDirectory()) {
                            deleteFile(subFile);
                        }
                    }
                }
                // A plain file passed in directly is deleted here without the ".lic" check.
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 读取新的设备授权信息列表
     *
     * @param sn
     *            设备序列号
     * @return 设备授权信息列表
     */
    public static DeviceAuthInfoList readNewDescInfo(String sn) {
        // Returns null if the file is missing, unreadable or of an unknown class.
        DeviceAuthInfoList returnVal = null;
        String fullPath = getNewDevAuthInfoLsPath(sn);
        if (FileUtils.isFileExist(fullPath) == false)
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(fullPath);
            ois = new ObjectInputStream(fis);
            returnVal = (DeviceAuthInfoList) ois.readObject();
            fis.close();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * 读取设备授权信息列表
     *
     * @param sn
     *            设备序列号
     * @return 设备授权信息列表
     */
    public static DeviceAuthInfoList readDescInfo(String sn) {
        // Same as readNewDescInfo, but reads dev_auth_ls.inf.
        DeviceAuthInfoList returnVal = null;
        String fullPath = getDevAuthInfoLsPath(sn);
        if (FileUtils.isFileExist(fullPath) == false)
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(fullPath);
            ois = new ObjectInputStream(fis);
            returnVal = (DeviceAuthInfoList) ois.readObject();
            fis.close();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * 保存设备授权信息列表
     *
     * @param sn
     *            设备序列号
     * @param deviceDescriptionInfoList
     *            设备授权信息列表
     * @return 是否保存成功
     */
    public static boolean writeNewDescInfo(String sn, DeviceAuthInfoList deviceDescriptionInfoList) {
        // Returns false for a null path, a null list, a null inner list or an I/O error. Otherwise
        // overwrites the file, making the <sn> directory first.
        checkDir(sn);
        String fullPath = getNewDevAuthInfoLsPath(sn);
        if (fullPath == null)
            return false;
        if (deviceDescriptionInfoList == null)
            return false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Checked before the stream is opened, because opening a FileOutputStream truncates
            // the file; so an empty list object leaves any existing file untouched.
            if (deviceDescriptionInfoList.getDeviceAuthInfoList() == null)
                return false;
            fos = new FileOutputStream(fullPath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(deviceDescriptionInfoList);
            fos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * 保存设备授权信息列表
     *
     * @param sn
     *            设备序列号
     * @param deviceDescriptionInfoList
     *            设备授权信息列表
     * @return 是否保存成功
     */
    public static boolean writeDescInfo(String sn, DeviceAuthInfoList deviceDescriptionInfoList) {
        // Unlike writeNewDescInfo, this does not call checkDir. If the <sn> folder is missing,
        // opening the stream fails and the method returns false.
        String fullPath = getDevAuthInfoLsPath(sn);
        if (fullPath == null)
            return false;
        if (deviceDescriptionInfoList == null)
            return false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Checked before opening, for the same truncation reason as in writeNewDescInfo.
            if (deviceDescriptionInfoList.getDeviceAuthInfoList() == null)
                return false;
            fos = new FileOutputStream(fullPath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(deviceDescriptionInfoList);
            fos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * 检查目录，如果不存在，则创建
     *
     * @param sn
     *            设备序列号
     */
    private static void checkDir(String sn) {
        // The root is created first, then root/<sn>, which getDevAuthInfoLsPath and saveFile both
        // rely on.
        FileUtils.makeDirs(FILE_PATH_ROOT);
        FileUtils.makeDirs(FileUtils.combinePath(new String[]{FILE_PATH_ROOT, sn, File.separator}));
    }

    /**
     * 获取设备授权信息列表绝对路径
     *
     * @param sn
     *            设备序列号
     * @return 设备授权信息列表绝对路径
     */
    public static String getDevAuthInfoLsPath(String sn) {
        // Gives root/<sn>/dev_auth_ls.inf, which holds the list from the device-side view.
        return FileUtils.combinePath(new String[]{FILE_PATH_ROOT, sn, DEV_AUTH_LS_INFO_FILE_NAME});
    }

    /**
     * 获取新的设备授权信息列表绝对路径
     *
     * @param sn
     *            设备序列号
     * @return 新的设备授权信息列表绝对路径
     */
    public static String getNewDevAuthInfoLsPath(String sn) {
        return FileUtils.combinePath(new String[]{FILE_PATH_ROOT, sn, NEW_DEV_AUTH_LS_INFO_FILE_NAME});
    }

}

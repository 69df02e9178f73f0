package com.lanmerel.femv2.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.oss.model.FileInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the upload builds its addresses and paths: the servers' base addresses (the maker's, or
 * the developer server when it is set), object URLs, local folders and the reported folder URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class OSSFileUploadConfigTest {
    @Before
    public void setUp() {
        AppDriver.prepareHost(null);
        AppFolderDef.init();
    }

    @Test
    public void addressesFollowTheDevServerSettingAndPathsTheAppRoot() throws Exception {
        assertEquals("http://backend.service-one.example/", OSSFileUploadConfig.getUrl());
        assertEquals("http://cdn.store.example:80/a/b.bin", OSSFileUploadConfig.ossUploadRecordDirectoryPath("//a/b.bin"));
        RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0).edit()
                .putBoolean("switch_server", false).putString("dev_server", "127.0.0.1:8123").commit();
        assertEquals("http://127.0.0.1:8123/", OSSFileUploadConfig.getUrl());
        assertEquals("http://127.0.0.1:8123/avatar/", OSSFileUploadConfig.ossUploadUserAvatar());
        assertEquals(AppFolderDef.getRootDir() + "UserData/IC", OSSFileUploadConfig.getDirFullPath("UserData/IC"));

        // Reported files carry their path from "UserData" on, newest first, sub-folders in place.
        File ic = new File(AppFolderDef.getPath(AppFolderDef.HEX_DIR));
        new File(ic, "old.bin").createNewFile();
        new File(ic, "old.bin").setLastModified(1000000L);
        new File(ic, "car").mkdirs();
        new File(ic, "car/new.bin").createNewFile();
        new File(ic, "car").setLastModified(2000000L);
        List<FileInfos> files = new ArrayList<>();
        assertTrue(OSSUploadMonitor.getInstance().checkDirFile(ic, files));
        // As the report sends them.
        assertEquals("UserData/IC/car/new.bin", new Gson().toJsonTree(files.get(0)).getAsJsonObject().get("folderUrl").getAsString());
        assertEquals("UserData/IC/old.bin", new Gson().toJsonTree(files.get(1)).getAsJsonObject().get("folderUrl").getAsString());
        // A file outside UserData has no such path: the scan fails.
        File temp = new File(AppFolderDef.getPath(AppFolderDef.TEMP));
        new File(temp, "x.tem").createNewFile();
        assertFalse(OSSUploadMonitor.getInstance().checkDirFile(temp, files));
    }
}

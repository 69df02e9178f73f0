package com.lanmerel.femv2.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.impl.PluginDownloadFile;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.oss.UploadFileHelper;
import com.lanmerel.stubs.LocalServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device-file transfers of the function flow: a file read from the device and the app log go
 * up to the CCDP2 file server, and a device file comes down into the temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        AppFolderDef.init();
    }

    /** Collects what a transfer reports. */
    private static final class Stub implements IFileResponseStub {
        final List<String> events = new ArrayList<>();

        @Override
        public void success(String data) {
            events.add("success");
        }

        @Override
        public void error(String error) {
            events.add("error " + error);
        }

        @Override
        public void file(File file) {
            events.add("file");
        }

        @Override
        public void progress(long progress, long total) {
        }
    }

    @Test
    public void uploadsDeviceFileAndLogThenDownloadsTheDeviceFile() throws Exception {
        File read = new File(AppFolderDef.getPath(AppFolderDef.UPLOAD), "kessy.bin");
        Files.write(read.toPath(), new byte[]{7, 7, 1});
        File log = new File(AppFolderDef.getPath(AppFolderDef.LOG_APP_DIR), "app.log");
        Files.write(log.toPath(), "started".getBytes());
        Stub up = new Stub();
        Stub logUp = new Stub();
        assertTrue(FileUploader.upload(RuntimeEnvironment.getApplication(), read.getPath(), 1, 2, up));
        assertTrue(UploadFileHelper.uploadFile(RuntimeEnvironment.getApplication(), log.getPath(), logUp));
        assertTrue(AppDriver.idleUntil(5000, () -> up.events.contains("file") && logUp.events.contains("file")));
        try (InputStream in = new URL(ServerConf.getServerBaseUrl() + "DevFileTmp/app.log").openStream()) {
            assertEquals("started", new String(LocalServer.readAll(in)));
        }

        List<File> got = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        new FileDownloader(new FileDownloader.IDownloadCallback() {
            @Override
            public void success(ArrayList<File> downloadedFileList) {
                got.addAll(downloadedFileList);
            }

            @Override
            public void error(String error) {
                errors.add(error);
            }
        }).download(ServerConf.getCCDP2server(), "kessy.bin|3|1|2");
        assertTrue(AppDriver.idleUntil(5000, () -> !got.isEmpty() || !errors.isEmpty()));
        assertEquals(new ArrayList<String>(), errors);
        assertEquals(new File(AppFolderDef.getPath(AppFolderDef.TEMP), "kessy.bin"), got.get(0));
        assertArrayEquals(new byte[]{7, 7, 1}, Files.readAllBytes(got.get(0).toPath()));
    }

    @Test
    public void pageDownloadPluginTellsWhereTheFileWasSaved() throws Exception {
        File read = new File(AppFolderDef.getPath(AppFolderDef.UPLOAD), "immo.bin");
        Files.write(read.toPath(), new byte[]{4, 2});
        Stub up = new Stub();
        assertTrue(FileUploader.upload(RuntimeEnvironment.getApplication(), read.getPath(), 1, 2, up));
        assertTrue(AppDriver.idleUntil(5000, () -> up.events.contains("file")));

        List<String> told = new ArrayList<>();
        PluginDownloadFile plugin = new PluginDownloadFile(RuntimeEnvironment.getApplication(), new IPluginCallback() {
            @Override
            public void sendToUI(int i, Object obj) {
                told.add(((Bundle) obj).getString("stringJson"));
            }

            @Override
            public void sendToUI(String str, Object obj) {
            }
        });
        assertEquals("OK", plugin.execute(C.UI.JS_REQ_DOWNLOAD_FILE, "{\"fileName\":\"immo.bin\",\"fileSize\":2}", "1"));
        assertTrue(AppDriver.idleUntil(5000, () -> !told.isEmpty()));
        JSONObject result = new JSONObject(told.get(0));
        assertEquals("0", result.getString("CODETYPE"));
        File saved = new File(result.getString("CODEDATA"));
        assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(saved.toPath()));
    }
}

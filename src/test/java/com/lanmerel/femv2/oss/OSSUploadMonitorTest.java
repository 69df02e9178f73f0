package com.lanmerel.femv2.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.stubs.LocalServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After a device function the app reports the files under the folders the report server names,
 * uploads those it asks for to the file server and records them; a file read from the device is
 * uploaded as a user file.
 */
@RunWith(RobolectricTestRunner.class)
public class OSSUploadMonitorTest {
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        AppFolderDef.init();
        // The bound device, as the device connection records it.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceID("D0042");
        device.setName("FEM-0042");
        DeviceManager.getInstance().setDeviceInfo(device);
        ConstDefine.DeviceName = "FEM-0042";
    }

    /** A GET on the stand-in, as any client of the file servers would make it; null on 404. */
    private byte[] get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.servers.http.getPort() + path).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return LocalServer.readAll(in);
        }
    }

    @Test
    public void uploadsTheFilesTheServerAsksForAndTheUserFiles() throws Exception {
        File ecu = new File(AppFolderDef.getPath(AppFolderDef.HEX_DIR), "ecu.bin");
        Files.write(ecu.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(AppFolderDef.getPath(AppFolderDef.HEX_DIR), "notes.txt").toPath(), new byte[]{4});
        Files.write(new File(AppFolderDef.getPath(AppFolderDef.ISN), "key.hex").toPath(), new byte[]{5, 6});

        Controller.getInstance().cleanAlreadySendArray();
        assertTrue(AppDriver.idleUntil(5000, () -> {
            try {
                byte[] left = get("/appFileInfo/findUploadFile?deviceId=D0042");
                return left != null && "[]".equals(new String(left, StandardCharsets.UTF_8))
                        && get("/develope/D0042/UserData/ISN/key.hex") != null;
            } catch (IOException e) {
                return false;
            }
        }));
        assertArrayEquals(new byte[]{1, 2, 3}, get("/develope/D0042/UserData/IC/ecu.bin"));
        assertArrayEquals(new byte[]{5, 6}, get("/develope/D0042/UserData/ISN/key.hex"));
        assertEquals(null, get("/develope/D0042/UserData/IC/notes.txt"));

        AtomicBoolean done = new AtomicBoolean();
        OSSUploadMonitor.getInstance().uploadUserFileToServer(ecu.getPath(), () -> done.set(true));
        assertTrue(AppDriver.idleUntil(5000, done::get));
        assertArrayEquals(new byte[]{1, 2, 3}, get("/aliyun/ATmatch/IC/FEM-0042_ecu.bin"));
    }
}

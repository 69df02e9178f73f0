package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The FTP server for a computer on the same Wi-Fi, opened from the user-data screen's menu and
 * reached with a plain FTP client.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareHost(null);
        AppFolderDef.init();
        driver = new AppDriver();
        // The phone is on a Wi-Fi network; its address there is this machine's loopback.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("workshop");
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        driver.stopServices();
    }

    @Test
    public void servesTheAppFolderToAnFtpClient() throws Exception {
        Files.write(new File(AppFolderDef.getPath(AppFolderDef.HEX_DIR), "ecu.bin").toPath(), new byte[]{1, 2, 3});
        Activity userFile = driver.start(new Intent(RuntimeEnvironment.getApplication(), UserFileActivity.class));
        userFile.findViewById(R.id.app_bar_right_iv).performClick();
        assertTrue(AppDriver.clickText("FTP file transfer"));
        Activity ftp = driver.followTo(FtpActivity.class, 3000);
        TextView button = ftp.findViewById(R.id.switchButton);
        TextView address = ftp.findViewById(R.id.ftpServerAddress);
        assertTrue(AppDriver.idleUntil(10000, () -> button.getText().toString().equals(ftp.getString(R.string.ftp_server_open))));
        assertEquals(ftp.getString(R.string.ftp_server_network_connected, "workshop"),
                ((TextView) ftp.findViewById(R.id.wifiNameTextView)).getText().toString());

        button.performClick();
        driver.startServices();
        assertTrue(AppDriver.idleUntil(5000, () -> address.getVisibility() == View.VISIBLE));
        URI served = URI.create(address.getText().toString());
        assertEquals("ftp://127.0.0.1:12121", served.toString());

        try (Ftp client = new Ftp(served.getHost(), served.getPort())) {
            client.command("USER anonymous", 331);
            client.command("PASS guest@", 230);
            assertTrue(new String(client.transfer("LIST", null), StandardCharsets.UTF_8).contains("UserData"));
            assertArrayEquals(new byte[]{1, 2, 3}, client.transfer("RETR UserData/IC/ecu.bin", null));
            client.transfer("STOR UserData/from-pc.txt", "from the pc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("from the pc", new String(Files.readAllBytes(
                new File(AppFolderDef.getPath(AppFolderDef.USER_DATA), "from-pc.txt").toPath()), StandardCharsets.UTF_8));

        button.performClick();
        assertTrue(AppDriver.idleUntil(10000, () -> address.getVisibility() == View.GONE
                && button.getText().toString().equals(ftp.getString(R.string.ftp_server_open))));
    }

    @Test
    public void aStopThatStartsTheServiceStartsNoServer() throws Exception {
        Activity ftp = driver.start(new Intent(RuntimeEnvironment.getApplication(), FtpActivity.class));
        TextView button = ftp.findViewById(R.id.switchButton);
        assertTrue(AppDriver.idleUntil(10000, () -> button.getText().toString().equals(ftp.getString(R.string.ftp_server_open))));
        // A mobile network comes up: the screen asks for Wi-Fi and sends a stop.
        Intent mobile = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        mobile.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(mobile);
        AppDriver.idleUntil(0, () -> true);
        assertEquals(ftp.getString(R.string.ftp_server_enable_net), button.getText().toString());

        assertEquals(1, driver.startServices().size());
        AppDriver.idleUntil(1000, () -> false);
        assertEquals(View.GONE, ftp.findViewById(R.id.ftpServerAddress).getVisibility());
        assertEquals(ftp.getString(R.string.ftp_server_enable_net), button.getText().toString());
        try (Socket s = new Socket("127.0.0.1", 12121)) {
            fail("nothing may listen on the FTP port");
        } catch (ConnectException expected) {
        }
    }

    /** A minimal FTP client (RFC 959): control commands and passive-mode transfers. */
    private static final class Ftp implements AutoCloseable {
        private final Socket control;
        private final BufferedReader in;
        private final Writer out;

        Ftp(String host, int port) throws IOException {
            control = new Socket(host, port);
            control.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            reply(220);
        }

        /** Reads one (possibly multi-line) reply and checks its code. */
        String reply(int expected) throws IOException {
            String line = in.readLine();
            String first = line;
            while (line != null && line.length() > 3 && line.charAt(3) == '-') {
                String code = line.substring(0, 3);
                do {
                    line = in.readLine();
                } while (line != null && !(line.startsWith(code) && line.charAt(3) == ' '));
            }
            assertTrue("expected " + expected + " got " + first, line != null && line.startsWith(String.valueOf(expected)));
            return line;
        }

        String command(String command, int expected) throws IOException {
            out.write(command + "\r\n");
            out.flush();
            return reply(expected);
        }

        /** Runs a transfer command over a passive data connection: sends upload, or returns what comes. */
        byte[] transfer(String command, byte[] upload) throws IOException {
            Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(command("PASV", 227));
            assertTrue(m.find());
            String host = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
            int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (Socket data = new Socket(host, port)) {
                data.setSoTimeout(5000);
                command(command, 150);
                if (upload != null) {
                    try (OutputStream o = data.getOutputStream()) {
                        o.write(upload);
                    }
                } else {
                    InputStream i = data.getInputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = i.read(buf)) > 0) {
                        got.write(buf, 0, n);
                    }
                }
            }
            reply(226);
            return got.toByteArray();
        }

        @Override
        public void close() throws IOException {
            command("QUIT", 221);
            control.close();
        }
    }
}

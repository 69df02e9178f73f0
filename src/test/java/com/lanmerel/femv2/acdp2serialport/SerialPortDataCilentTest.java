package com.lanmerel.femv2.acdp2serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.stubs.DeviceServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connecting the programmer by USB when the main screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialPortDataCilentTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverUsb();

    @Test
    public void mainScreenOpensThePortSyncsTheClockAndKeepsTheLinkAlive() {
        Activity main = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TextView status = main.findViewById(R.id.connect_tv);
        assertTrue(AppDriver.idleUntil(5000, () -> SerialPortDataCilent.connected && DeviceManager.device().mConnected
                && DeviceServer.NAME.equals(status.getText().toString())));
        assertEquals(22, Controller.getInstance().getCurrentConnectMode());
        assertTrue(host.device.heard("serial", 0xD1, 0x02, 0x00) > 0);
        assertTrue(host.device.clock().startsWith(new SimpleDateFormat("yy-MM-dd").format(new Date())));
        int scans = host.device.heard("serial", 0xD1, 0x01);
        assertTrue(AppDriver.idleUntil(6000, () -> host.device.heard("serial", 0xD1, 0x01) >= scans + 2));
    }
}

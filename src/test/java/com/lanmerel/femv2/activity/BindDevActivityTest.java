package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.stubs.DeviceServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finding and binding the programmer on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDevActivityTest {
    @Rule public final AppHost host = new AppHost().withDeviceOverTcp();

    @Test
    public void findsAndBindsTheDeviceThenTheRunningTaskReconnectsTcp() {
        // A task is running and waits for its Wi-Fi link to come back, with the TCP helper its
        // screen built.
        Controller.getInstance().isExecutionOfBusiness = true;
        Controller.getInstance().saveTaskList(FlowStep.QUERY_DEVICE_REQ);
        Controller.getInstance().setCurrentConnectionMode(21);
        new DeviceTcpHelper(null, DeviceManager.HARDWARE_TCP_PORT_BIOS, null);

        BindDevActivity bind = (BindDevActivity) new AppDriver().start(
                new Intent(RuntimeEnvironment.getApplication(), BindDevActivity.class));
        TextView bound = bind.findViewById(R.id.dev_name_tv);
        assertEquals(bind.getString(R.string.unBind), bound.getText().toString());
        ListView list = bind.findViewById(R.id.dev_lv);
        assertTrue(AppDriver.idleUntil(5000, () -> list.getAdapter().getCount() == 1));
        assertEquals(DeviceServer.NAME, ((DeviceInfo) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        assertTrue(AppDriver.idleUntil(5000, () -> DeviceServer.NAME.equals(bound.getText().toString())));
        assertTrue(host.device.isBound());
        assertTrue(host.device.heard("udp", 0xD1, 0x02, 0x00) > 0);
        assertTrue(DeviceManager.device().mConnected);
        assertEquals(21, Controller.getInstance().getCurrentConnectMode());
        assertTrue(AppDriver.idleUntil(5000, () -> host.device.accepted(DeviceServer.TCP_PORT_BIOS) == 1 && host.device.accepted(DeviceServer.TCP_PORT_DATA) == 1));
    }

    @Test
    public void closingOneScreensTcpLinkLeavesAnotherScreensLinkSending() {
        // Two screens each hold a TCP link to the device; the first one's screen closes.
        Controller.getInstance().changeCurrentVersionMode(1);
        try {
            DeviceTcpHelper first = new DeviceTcpHelper("127.0.0.1", DeviceServer.TCP_PORT_BIOS, null);
            first.connect();
            DeviceTcpHelper second = new DeviceTcpHelper("127.0.0.1", DeviceServer.TCP_PORT_BIOS, null);
            second.connect();
            assertTrue(AppDriver.idleUntil(5000, () -> host.device.accepted(DeviceServer.TCP_PORT_BIOS) == 2));
            first.close();

            second.send((byte) 0xC0, new byte[]{(byte) 0xC0, (byte) 0x9B}, false);
            assertTrue(AppDriver.idleUntil(5000, () -> host.device.heard("tcp6002", 0xC0, 0xC0, 0x9B) == 1));
        } finally {
            Controller.getInstance().changeCurrentVersionMode(21);
        }
    }
}

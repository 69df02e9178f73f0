package com.lanmerel.femv2.device.business;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a running flow shows when the device link breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @After
    public void tearDown() {
        Controller.getInstance().changeCurrentVersionMode(21);
    }

    @Test
    public void aTcpConnectFailureIsShownByTheRunningFlow() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> shown = new ArrayList<>();
        IFlowStub page = (IFlowStub) Proxy.newProxyInstance(IFlowStub.class.getClassLoader(), new Class[]{IFlowStub.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendAppDataToJavascript") && (int) args[0] == C.UI.setErrorInfo) {
                        shown.add(args[1]);
                    }
                    return null;
                });
        Controller.getInstance().changeCurrentVersionMode(1);
        FlowBeforeBusiness flow = new FlowBeforeBusiness(app, page);
        flow.registerBReceiver();
        // The socket client reports a connect that found no route to the device.
        new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, flow).error(3, "");
        String failed = app.getString(R.string.string_tcp_connect_error);
        assertTrue(AppDriver.idleUntil(10000, () -> shown.contains(failed)));
        flow.unRegisterBReceiver();
    }
}

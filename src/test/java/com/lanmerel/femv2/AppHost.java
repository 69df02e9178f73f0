package com.lanmerel.femv2;

import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.stubs.DeviceServer;
import com.lanmerel.stubs.StubServers;
import com.lanmerel.stubs.UsbCable;

import org.junit.rules.ExternalResource;

/**
 * The set-up and tear-down the tests share, as a rule (`@Rule public final AppHost host = ...`):
 * before each test (and before the class's @Before) it starts the stand-in servers and, if asked,
 * the device stand-in, and prepares the host; after each test (and after the class's @After) it
 * closes the driver's screens, logs the account out, lets go of the device and stops the
 * stand-ins, in this order, each step where asked.
 */
public final class AppHost extends ExternalResource {
    /** Made with the rule: the driver keeps no state until it starts a screen. */
    public final AppDriver driver = new AppDriver();
    public StubServers servers;
    public DeviceServer device;
    public UsbCable cable;
    private boolean startedBefore;
    private boolean freshIm;
    private boolean closing;
    private boolean loggingOut;
    private boolean withDevice;
    private boolean overTcp;
    private boolean overUsb;

    /** For tests that log in: after each, their screens close and the account logs out. */
    public static AppHost account() {
        return new AppHost().closing().loggingOut();
    }

    /** The app as started before: the agreement accepted, not its first start. */
    public AppHost startedBefore() {
        startedBefore = true;
        return this;
    }

    /** A fresh IM client (ChatScreens.newImDevice) for each test. */
    public AppHost freshIm() {
        freshIm = true;
        return this;
    }

    /** Closes the screens the driver started after each test. */
    public AppHost closing() {
        closing = true;
        return this;
    }

    /** Logs the account out after each test (after closing the screens). */
    public AppHost loggingOut() {
        loggingOut = true;
        return this;
    }

    /** Runs the device stand-in (DeviceServer); after each test the app lets go of it. */
    public AppHost withDevice() {
        withDevice = true;
        return this;
    }

    /**
     * As withDevice, the device reached over TCP: its tasks and link are closed before the app
     * lets go of it.
     */
    public AppHost withDeviceOverTcp() {
        overTcp = true;
        return withDevice();
    }

    /**
     * As withDevice, the device on the USB cable: a new process of the app and the cable plugged
     * in before each test; after it the cable is unplugged and the app's link let go.
     */
    public AppHost withDeviceOverUsb() {
        overUsb = true;
        return withDevice();
    }

    @Override
    protected void before() throws Throwable {
        servers = StubServers.start();
        if (withDevice) {
            device = DeviceServer.start();
        }
        AppDriver.prepareHost(servers.http);
        if (startedBefore) {
            AppDriver.startedBefore();
        }
        if (freshIm) {
            ChatScreens.newImDevice();
        }
        if (overUsb) {
            AppDriver.newProcess();
            cable = UsbCable.plug(device);
        }
    }

    @Override
    protected void after() {
        if (closing) {
            driver.closeAll();
        }
        if (loggingOut) {
            AppContext.techLogout();
        }
        if (overTcp) {
            Controller.getInstance().cleanAllTask();
            if (DeviceTcpHelper.getInstance() != null) {
                DeviceTcpHelper.getInstance().close();
            }
        }
        if (overUsb) {
            cable.unplug();
            AppDriver.idleUntil(10000, () -> !SerialPortDataCilent.connected);
        }
        if (withDevice) {
            DeviceManager.UDP().unBindDev();
            device.stop();
        }
        servers.stop();
    }
}

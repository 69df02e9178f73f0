package com.lanmerel.femv2;

import android.app.Activity;

import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.SelectDeviceActivity;
import com.lanmerel.femv2.activity.WelcomePageActivity;
import com.lanmerel.stubs.DeviceServer;
import com.lanmerel.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Pstart): plays the host. It starts the stand-in
 * servers and device, lets Robolectric create the Application of the manifest, starts the
 * launcher activity, gives what a user grants when asked, and prints each activity the app starts
 * until the main screen. On a first run it picks the first device type, as a user must.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start();
        DeviceServer device = DeviceServer.start();
        try {
            AppDriver.prepareHost(servers.http);
            AppDriver driver = new AppDriver();
            driver.launch();
            print(driver);
            long end = System.currentTimeMillis() + 60000;
            while (!(driver.current() instanceof MainActivity) && System.currentTimeMillis() < end) {
                AppDriver.clickInLatestDialog(R.id.tv_sure);
                Activity before = driver.current();
                driver.followTo(MainActivity.class, 500);
                if (driver.current() != before) {
                    print(driver);
                }
                if (driver.current() instanceof SelectDeviceActivity && !driver.current().isFinishing()) {
                    driver.current().findViewById(R.id.acdp1_layout).performClick();
                    driver.current().findViewById(R.id.bt_sure).performClick();
                }
                if (driver.current() instanceof WelcomePageActivity && !driver.current().isFinishing()) {
                    driver.current().findViewById(R.id.welcome_skip).performClick();
                }
            }
            System.out.println("App started: " + String.join(" -> ", driver.started()));
        } finally {
            device.stop();
            servers.stop();
        }
    }

    private static void print(AppDriver driver) {
        System.out.println("Activity started: " + driver.current().getClass().getName());
    }
}

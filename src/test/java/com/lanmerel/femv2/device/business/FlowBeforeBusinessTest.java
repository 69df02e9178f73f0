package com.lanmerel.femv2.device.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.FlowControl;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.ui.dlg.AlertDlg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * How the steps before a function read the device's replies: what is checked, and the error
 * each failure shows (to the page as JS 1007, or in a dialog that ends the flow).
 */
@RunWith(RobolectricTestRunner.class)
public class FlowBeforeBusinessTest {
    @Rule public final AppHost host = new AppHost().closing();
    private final AppDriver driver = host.driver;
    private FlowControl flow;
    private FlowBeforeBusiness before;

    @Before
    public void setUp() throws Exception {
        flow = (FlowControl) driver.start(new Intent(RuntimeEnvironment.getApplication(), FlowControl.class)
                .putExtra(FlowControl.LOAD_URL_KEY, "file:///Business/index.html?key=business&lic=L0001&dev=D0001"));
        before = new FlowBeforeBusiness(flow, flow.getPresenter().getFlowStub());
    }

    private void reply(int cmd, int... body) {
        byte[] b = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            b[i] = (byte) body[i];
        }
        byte[] frame = DevicePackageParser.pack((byte) cmd, b);
        before.tcpReceive(frame, frame.length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page was told last, then forgotten. */
    private String told() {
        String url = shadowOf(flow.mWebView).getLastLoadedUrl();
        flow.mWebView.loadUrl("about:blank");
        return url;
    }

    private static String error(String message) {
        return "javascript:jsRecvAppData('1007','" + message + "','')";
    }

    @Test
    public void unsupportedOrShortIdentityRepliesAreReportedToThePage() {
        reply(0xA0, 0x7F, 0xA0);
        assertEquals(error(flow.getString(R.string.errorAnalysisOfData)), told());
        reply(0xA0, 0xA0, 0x9B, 1, 2, 3);
        assertEquals(error(flow.getString(R.string.workDeviceDataError)), told());
        reply(0xC0, 0xC0, 0x9B, 1, 2, 3);
        assertEquals(error(flow.getString(R.string.workDeviceDataError)), told());
    }

    @Test
    public void programCheckCodesShowTheirMessages() {
        int[] codes = {1, 2, 3, 4, 5, 9};
        int[] texts = {R.string.licCheckErr, R.string.devHeadCheckErr, R.string.licFileNotLocalHost,
                R.string.licDevActionIdNotTheSame, R.string.binCheckErr, R.string.unknownError};
        for (int i = 0; i < codes.length; i++) {
            reply(0xC0, 0xC0, 0x31, codes[i], 0, 0, 0, 0, 0, 0, 0);
            assertEquals(flow.getString(texts[i]), lastAlert());
        }
        reply(0xC0, 0xC0, 0x31, 0);
        assertEquals(flow.getString(R.string.string_check_program_exception), lastAlert());
    }

    private static String lastAlert() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDlg) {
                text = ((TextView) d.findViewById(R.id.tipTv)).getText().toString();
            }
        }
        return text;
    }
}

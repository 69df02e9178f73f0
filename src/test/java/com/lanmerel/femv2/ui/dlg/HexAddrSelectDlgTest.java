package com.lanmerel.femv2.ui.dlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.AboutActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The block and fill dialogs: the addresses they accept and what a fill needs before it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class HexAddrSelectDlgTest {
    private Activity activity;
    private int answer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        answer = -1;
    }

    /** Types the range, taps OK; the tip shown, or "OK" when the dialog answered OK. */
    private String ok(Input2Dlg dlg, String first, String second) {
        ShadowToast.reset();
        ((EditText) dlg.findViewById(R.id.firstEdit)).setText(first);
        ((EditText) dlg.findViewById(R.id.secondEdit)).setText(second);
        dlg.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return answer == Input2Dlg.OK_POSITION ? "OK" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blockAddressesMustBeSixDigitsInsideTheDataWithTheEndAfterTheStart() {
        HexAddrSelectDlg dlg = new HexAddrSelectDlg(activity, "block", "000000", "000013", "000000", "000013",
                6, 6, false, (d, which) -> answer = which);
        assertEquals(activity.getString(R.string.enterAppropriateAddress), ok(dlg, "", "000013"));
        assertEquals(activity.getString(R.string.hexImput), ok(dlg, "0002", "000013"));
        assertEquals(activity.getString(R.string.endAddressInvalidate), ok(dlg, "000002", "000014"));
        assertEquals(activity.getString(R.string.endAddrLessThanStartAddr), ok(dlg, "000005", "000005"));
        assertEquals("OK", ok(dlg, "000002", "000013"));
    }

    @Test
    public void fillNeedsWholeBytesOrAFileAsLongAsTheBlock() throws Exception {
        HexFillDlg pattern = new HexFillDlg(activity, "fill", "000000", "000013", "000000", "000013",
                6, 6, null, false, (d, which) -> answer = which);
        ((EditText) pattern.findViewById(R.id.loop_fill_et)).setText("A5A");
        assertEquals(activity.getString(R.string.replaceCharactersCountErr), ok(pattern, "000000", "000003"));
        ((EditText) pattern.findViewById(R.id.loop_fill_et)).setText("a5a5");
        assertEquals("A5A5", pattern.getFillData());
        assertEquals("OK", ok(pattern, "000000", "000003"));

        answer = -1;
        File file = File.createTempFile("fill", ".bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        HexFillDlg fromFile = new HexFillDlg(activity, "fill", "000000", "000013", "000000", "000013",
                6, 6, file.getPath(), false, (d, which) -> answer = which);
        assertEquals(HexFillDlg.FILE_FILL_SGM_INDEX, fromFile.getFillingType());
        assertEquals(activity.getString(R.string.dataInconsistenciesInLength), ok(fromFile, "000010", "000013"));
        assertEquals("OK", ok(fromFile, "000011", "000013"));
    }
}

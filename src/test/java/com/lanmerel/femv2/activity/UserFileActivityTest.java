package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.hex.MenuDrawItem;
import com.lanmerel.femv2.model.hex.MenuItemIdDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's files: a chip file picked there opens in the hex editor without device access.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFileActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    @Before
    public void setUp() throws Exception {
        AppFolderDef.init();
        FileUtils.makeDirs(AppFolderDef.getPath("IC") + File.separator);
        Files.write(new File(AppFolderDef.getPath("IC"), "key.bin").toPath(), new byte[]{0x12, 0x34, 0x56});
    }

    @Test
    public void chipFileFromUserFilesOpensInEditorWithDeviceMenusOff() throws Exception {
        Activity main = driver.launchToMain(8000);
        AppDriver.toolGrid(main);

        Activity files = driver.start(new Intent(main, UserFileActivity.class));
        GridView grid = files.findViewById(R.id.gridView);
        assertTrue(AppDriver.idleUntil(5000, () -> grid.getAdapter() != null));
        assertEquals("Memory programming", ((FunctionItem) grid.getAdapter().getItem(0)).getName());
        grid.performItemClick(null, 0, 0);
        Activity picker = driver.followTo(MyFileManagerActivity.class, 3000);
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        AppDriver.deliverResult(files, picker);

        HexEditorActivity editor = (HexEditorActivity) driver.followTo(HexEditorActivity.class, 3000);
        AppDriver.idleUntil(500, () -> false);
        assertEquals("key.bin", ((TextView) editor.findViewById(R.id.data_origin)).getText().toString());
        assertEquals("1234 56", HexEditorActivityTest.rowText(editor, 0, R.id.data));
        for (int id : new int[]{MenuItemIdDef.DEVICE_ID, MenuItemIdDef.READ_ID, MenuItemIdDef.PROGRAM_ID, MenuItemIdDef.CHECK_ID, MenuItemIdDef.CHECK_PIN_ID}) {
            assertEquals(MenuDrawItem.STATE_INVALIDATE, HexEditorActivityTest.menuItem(editor, id).getItemState());
        }
        assertEquals(MenuDrawItem.STATE_NORMAL, HexEditorActivityTest.menuItem(editor, MenuItemIdDef.LOAD_ID).getItemState());
    }
}

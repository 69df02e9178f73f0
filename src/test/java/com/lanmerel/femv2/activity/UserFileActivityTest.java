package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The user-data screen: its entries come from cache/ftpPath.json; an entry opens the file
 * manager, and the file picked there opens in the hex editor.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFileActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        AppDriver.prepareHost(null);
        AppFolderDef.init();
        driver = new AppDriver();
    }

    @Test
    public void opensAnIsnFileInTheHexEditor() throws Exception {
        String isn = AppFolderDef.getPath(AppFolderDef.ISN);
        FileUtils.writeFile(isn + "car1/isn.bin", "0A0B");
        FileUtils.writeFile(AppFolderDef.getPath(AppFolderDef.USER_DATA) + "Car/BMW/a.bin", "01");
        Activity userFile = driver.start(new Intent(RuntimeEnvironment.getApplication(), UserFileActivity.class));
        GridView grid = userFile.findViewById(R.id.gridView);
        assertTrue(AppDriver.idleUntil(3000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        JSONObject desc = new JSONObject(FileUtils.readTxtFile(AppFolderDef.getPath(AppFolderDef.CACHE) + "ftpPath.json"));
        assertEquals("[\"Car/BMW/a.bin\"]", desc.getJSONArray("UserData").toString().replace("\\/", "/"));
        assertEquals("[\"car1/isn.bin\"]", desc.getJSONArray("isn").toString().replace("\\/", "/"));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult toManager = shadowOf(userFile).getNextStartedActivityForResult();
        Activity manager = driver.start(toManager.intent);
        ListView list = manager.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(3000, () -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppDriver.idleUntil(3000, () -> list.getAdapter().getCount() == 1
                && "isn.bin".equals(((File) list.getAdapter().getItem(0)).getName())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(manager.isFinishing());

        shadowOf(userFile).receiveResult(toManager.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        Intent toEditor = shadowOf(userFile).getNextStartedActivity();
        assertEquals(HexEditorActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(isn + "car1/isn.bin", toEditor.getStringExtra("FILESAVEPATH"));
    }
}

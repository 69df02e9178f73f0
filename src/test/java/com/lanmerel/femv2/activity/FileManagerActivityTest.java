package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The file picker the hex editor and the function screens open: pick a file, save a copy.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    private AppDriver driver;
    private String ic;

    @Before
    public void setUp() {
        AppDriver.prepareHost(null);
        AppFolderDef.init();
        ic = AppFolderDef.getPath(AppFolderDef.HEX_DIR);
        driver = new AppDriver();
    }

    /** The extras the hex editor puts for its "load" (type 0) and "save as" (type 1). */
    private Intent open(int type, String title, ArrayList<String> filter, String dataPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("orientation", 0);
        intent.putExtra("title", title);
        intent.putExtra("def_file_path", ic);
        intent.putExtra("file_filter_list", filter);
        intent.putExtra("file_data_path", dataPath);
        return intent;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void picksAFileAndSavesACopyUnderTheChosenName() throws Exception {
        FileUtils.writeFile(ic + "ecu.bin", "0102");
        FileUtils.writeFile(ic + "notes.txt", "text");
        Activity picker = driver.start(open(0, "Load", new ArrayList<>(Arrays.asList(".bin")), null));
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(10000, () -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(ic + "ecu.bin", shadowOf(picker).getResultIntent().getStringExtra("ret_file_path"));

        File data = new File(AppFolderDef.getPath(AppFolderDef.TEMP), "1.tem");
        Files.write(data.toPath(), new byte[]{1, 2, 3});
        Activity saver = driver.start(open(1, "Save as", null, data.getPath()));
        ((EditText) saver.findViewById(R.id.fileNameET)).setText("copy.bin");
        assertTrue(AppDriver.clickText(saver.getString(R.string.sure)));
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        assertEquals(ic + "copy.bin", shadowOf(saver).getResultIntent().getStringExtra("ret_file_path"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ic, "copy.bin").toPath()));
    }

    @Test
    public void listsFoldersAndFilteredFilesNewestFirstAndStopsAtTheRoot() throws Exception {
        new File(ic, "old.BIN").createNewFile();
        new File(ic, "old.BIN").setLastModified(1000000L);
        new File(ic, "sub").mkdirs();
        new File(ic, "sub").setLastModified(2000000L);
        new File(ic, "new.bin").createNewFile();
        new File(ic, "new.bin").setLastModified(3000000L);
        new File(ic, "skip.txt").createNewFile();
        new File(new File(ic).getParentFile(), "notes.txt").createNewFile();
        Activity picker = driver.start(open(0, "Load", new ArrayList<>(Arrays.asList(".bin")), null));
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(10000, () -> list.getAdapter().getCount() > 0));
        assertEquals(Arrays.asList("new.bin", "sub", "old.BIN"), names(list));

        // Up goes from IC to UserData, still filtered, to the app root, and no further.
        assertTrue(AppDriver.clickText(picker.getString(R.string.file_manager_up)));
        assertTrue(AppDriver.idleUntil(10000, () -> names(list).contains("IC")));
        assertFalse(names(list).contains("notes.txt"));
        assertTrue(AppDriver.clickText(picker.getString(R.string.file_manager_up)));
        assertTrue(AppDriver.idleUntil(10000, () -> names(list).contains("UserData")));
        assertTrue(AppDriver.clickText(picker.getString(R.string.file_manager_up)));
        AppDriver.idleUntil(0, () -> true);
        assertEquals(picker.getString(R.string.alreadyReachRootDir), ShadowToast.getTextOfLatestToast());
        assertTrue(names(list).contains("UserData"));
    }
}

package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A file another app hands over ("open with") is copied in and saved into the chosen folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeAppCallActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        AppDriver.prepareHost(null);
        AppFolderDef.init();
        driver = new AppDriver();
    }

    private Intent openWith(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(RuntimeEnvironment.getApplication(), ThreeAppCallActivity.class);
        intent.setDataAndType(uri, "application/octet-stream");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Test
    public void importsASharedFileIntoUserData() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/dump.bin");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new byte[]{9, 8, 7});
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lanmerel.femv2.FileProvider", shared);
        driver.start(openWith(uri));
        Activity fm = driver.followTo(MyFileManagerActivity.class, 3000);
        assertEquals("dump.bin", ((TextView) fm.findViewById(R.id.tv_file_name)).getText().toString());
        File tmp = new File(AppFolderDef.getPath(AppFolderDef.LOG_DIR), "tmp/dump.bin");
        assertTrue(AppDriver.idleUntil(10000, () -> tmp.length() == 3));

        fm.findViewById(R.id.ll_save).performClick();
        assertTrue(AppDriver.clickInLatestDialog(R.id.ok_btn));
        File saved = new File(AppFolderDef.getPath(AppFolderDef.USER_DATA), "dump.bin");
        assertTrue(AppDriver.idleUntil(10000, () -> saved.length() == 3 && !tmp.exists()));
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void savesASharedFileWithoutExtensionUnderANewNameWhenItsNameIsTaken() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/notes");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), new byte[]{5, 6});
        File taken = new File(AppFolderDef.getPath(AppFolderDef.USER_DATA), "notes");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[]{1});
        driver.start(openWith(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lanmerel.femv2.FileProvider", shared)));
        Activity fm = driver.followTo(MyFileManagerActivity.class, 3000);
        File tmp = new File(AppFolderDef.getPath(AppFolderDef.LOG_DIR), "tmp/notes");
        assertTrue(AppDriver.idleUntil(10000, () -> tmp.length() == 2));

        fm.findViewById(R.id.ll_save).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edit_tv);
        assertEquals("notes", name.getText().toString());
        name.setText("notes2");
        assertTrue(AppDriver.clickInLatestDialog(R.id.ok_btn));
        File saved = new File(taken.getParentFile(), "notes2");
        assertTrue(AppDriver.idleUntil(10000, () -> saved.length() == 2 && !tmp.exists()));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(taken.toPath()));
    }

    @Test
    public void refusesOnlyAUriThatNamesNoFile() throws Exception {
        driver.start(openWith(Uri.parse("nofile:x")));
        Activity refused = driver.followTo(MyFileManagerActivity.class, 3000);
        AppDriver.idleUntil(0, () -> true);
        assertEquals(refused.getString(R.string.cannot_open_or_share_files), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) refused.findViewById(R.id.tv_file_name)).getText().toString());

        // A file whose name is part of "unknown_file" is a file like any other.
        File shared = new File(Environment.getExternalStorageDirectory(), "file");
        Files.write(shared.toPath(), new byte[]{1});
        driver.start(openWith(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lanmerel.femv2.FileProvider", shared)));
        Activity fm = driver.followTo(MyFileManagerActivity.class, 3000);
        assertEquals("file", ((TextView) fm.findViewById(R.id.tv_file_name)).getText().toString());
    }
}

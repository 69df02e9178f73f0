package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's file manager, opened from the "Me" page: folders, zip and unzip, rename, delete,
 * open and share.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFileManagerActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    /** Opens the row menu of the file named name and taps the item. */
    private static void rowMenu(ListView list, String name, String item) {
        AppDriver.idleUntil(10000, () -> row(list, name) != null);
        row(list, name).findViewById(R.id.iv_menu).performClick();
        assertTrue(AppDriver.clickText(item));
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            File f = (File) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (f != null && f.getName().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Types text into the latest input dialog and confirms it. */
    private static void input(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_tv)).setText(text);
        assertTrue(AppDriver.clickInLatestDialog(R.id.ok_btn));
    }

    /** From the main screen: the "Me" page, then its file manager. */
    private Activity openFileManager(Activity main) {
        main.findViewById(R.id.user_info_layout).performClick();
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.ftpTv) != null);
        main.findViewById(R.id.ftpTv).performClick();
        return driver.followTo(MyFileManagerActivity.class, 3000);
    }

    @Test
    public void managesTheUserFilesFromTheMePage() throws Exception {
        driver.launch();
        Activity main = driver.followToMain(8000);
        AppFolderDef.init();
        String userData = AppFolderDef.getPath(AppFolderDef.USER_DATA);
        FileUtils.writeFile(userData + "report.txt", "hello");
        Activity fm = openFileManager(main);
        ListView list = fm.findViewById(R.id.listView);

        fm.findViewById(R.id.app_bar_right_iv).performClick();
        assertTrue(AppDriver.clickText("New folder"));
        input("old");
        assertTrue(new File(userData, "old").isDirectory());

        rowMenu(list, "report.txt", "Compress");
        input("report");
        assertTrue(AppDriver.idleUntil(10000, () -> new File(userData, "report.zip").length() > 0 && row(list, "report.zip") != null));
        assertTrue(new File(userData, "report.txt").delete());
        rowMenu(list, "report.zip", "Unzip");
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        // A zipped single file comes back under the archive's name.
        assertTrue(AppDriver.idleUntil(10000, () -> row(list, "report") != null));
        assertEquals("hello", FileUtils.readTxtFile(userData + "report").trim());

        rowMenu(list, "report", "Rename");
        input("report.txt");
        assertTrue(AppDriver.idleUntil(10000, () -> row(list, "report.txt") != null));
        rowMenu(list, "old", "Delete");
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        assertTrue(AppDriver.idleUntil(10000, () -> !new File(userData, "old").exists()));

        int pos = list.getPositionForView(row(list, "report.txt"));
        list.performItemClick(row(list, "report.txt"), pos, pos);
        Intent view = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("hello", read(view.getData()).trim());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        rowMenu(list, "report.txt", "Share");
        Intent chooser = shadowOf(fm).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(fm.isFinishing());
    }

    /** A zip made by another program gives its one file; a file that is no zip shows as failed. */
    @Test
    public void unzipsAZipMadeElsewhereAndShowsAFailedUnzip() throws Exception {
        Activity main = driver.launchToMain(8000);
        AppFolderDef.init();
        String userData = AppFolderDef.getPath(AppFolderDef.USER_DATA);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(userData + "readme.zip"))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("read me".getBytes(StandardCharsets.UTF_8));
        }
        FileUtils.writeFile(userData + "broken.zip", "not a zip");
        Activity fm = openFileManager(main);
        ListView list = fm.findViewById(R.id.listView);

        rowMenu(list, "readme.zip", "Unzip");
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        assertTrue(AppDriver.toastShows(fm.getString(R.string.string_file_decompress_completed), 10000));
        assertTrue(AppDriver.idleUntil(10000, () -> row(list, "readme.txt") != null));
        assertEquals("read me", FileUtils.readTxtFile(userData + "readme.txt").trim());

        rowMenu(list, "broken.zip", "Unzip");
        assertTrue(AppDriver.clickInLatestDialog(R.id.okBtn));
        assertTrue(AppDriver.toastShows(fm.getString(R.string.string_file_decompress_fail), 10000));
    }

    private static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

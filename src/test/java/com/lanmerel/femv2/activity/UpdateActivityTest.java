package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.ui.dlg.LoadDlg;
import com.lanmerel.femv2.ui.dlg.UpdateResDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The update screen, reached from the settings: the resource update and the app update against
 * the stand-in resource server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;
    private MainActivity main;

    private UpdateActivity openUpdateScreen() {
        main = (MainActivity) driver.launchToMain(10000);
        assertTrue(AppDriver.idleUntil(5000, () -> main.findViewById(R.id.setting_img) != null));
        main.findViewById(R.id.setting_img).performClick();
        Activity settings = driver.followTo(SettingActivity.class, 3000);
        assertTrue(AppDriver.clickText(settings, settings.getString(R.string.setting_update)));
        return (UpdateActivity) driver.followTo(UpdateActivity.class, 3000);
    }

    @Test
    public void resourceUpdateDownloadsThePackageWithProgressAndAboutShowsTheNewVersion() throws Exception {
        AppFolderDef.init();
        String res = AppFolderDef.getPath("CCDP_Web") + "en/";
        FileUtils.writeFile(res + "version.txt", "3");
        FileUtils.writeFile(res + "FAQ/FAQ.txt", "{\"cn\": [], \"en\": []}");
        Util.setVersion(Util.getVersionKey(), "1.0.3");
        UpdateActivity update = openUpdateScreen();

        // The screen has no control of its own for it: the check its repair ends with.
        update.checkResUpdate();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mDialog instanceof UpdateResDlg && update.mDialog.isShowing()));
        assertTrue(((TextView) update.mDialog.findViewById(R.id.tipTv)).getText().toString().contains("1.0.5"));
        update.mDialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mLoadingDlg != null && update.mLoadingDlg.getPercentage() == 100));
        assertEquals(update.getString(R.string.currentFile, "1.0.5.zip"),
                ((TextView) update.mLoadingDlg.findViewById(R.id.currentFilePath)).getText().toString());
        assertTrue(AppDriver.toastShows(update.getString(R.string.updateAccomplish), 8000));

        assertEquals(new String(Files.readAllBytes(new File("stubs/resource-server/CCDP_Web/en/FAQ/FAQ.txt").toPath()), "UTF-8")
                        .replace("{server}", "http://127.0.0.1:" + host.servers.http.getPort()),
                FileUtils.readTxtFile(res + "FAQ/FAQ.txt").replace("\r\n", "\n") + "\n");
        assertEquals("1.0.5", Util.getVersion(Util.getVersionKey()));

        update.findViewById(R.id.setting_back).performClick();
        assertTrue(update.isFinishing());
        main.findViewById(R.id.user_info_layout).performClick();
        assertTrue(AppDriver.idleUntil(10000, () -> main.findViewById(R.id.aboutTv) != null));
        main.findViewById(R.id.aboutTv).performClick();
        Activity about = driver.followTo(AboutActivity.class, 3000);
        assertEquals(about.getString(R.string.about_version_res, 5), ((TextView) about.findViewById(R.id.versionRes)).getText().toString());
        assertEquals(about.getString(R.string.about_version_app, "3.0.165"), ((TextView) about.findViewById(R.id.versionApp)).getText().toString());
    }

    /** A package that could not be unzipped (its folder is taken by a file) fails; once freed, a new try installs it. */
    @Test
    public void aResourceUpdateThatFailedToUnzipCanBeTriedAgain() throws Exception {
        AppFolderDef.init();
        String res = AppFolderDef.getPath("CCDP_Web") + "en/";
        FileUtils.writeFile(res + "version.txt", "3");
        Util.setVersion(Util.getVersionKey(), "1.0.3");
        File blocked = new File(res + "Diagnosis/manual");
        org.apache.commons.io.FileUtils.deleteQuietly(blocked);
        FileUtils.writeFile(blocked.getPath(), "a file where 1.0.5 unzips a folder");
        UpdateActivity update = openUpdateScreen();

        update.checkResUpdate();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mDialog instanceof UpdateResDlg && update.mDialog.isShowing()));
        update.mDialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mErrDialog != null && update.mErrDialog.isShowing()));
        assertEquals("1.0.4", Util.getVersion(Util.getVersionKey()));

        assertTrue(blocked.delete());
        update.mErrDialog.dismiss();
        update.checkResUpdate();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mDialog instanceof UpdateResDlg && update.mDialog.isShowing()));
        update.mDialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppDriver.toastShows(update.getString(R.string.updateAccomplish), 8000));
        assertEquals("1.0.5", Util.getVersion(Util.getVersionKey()));
        assertTrue(new File(res + "Diagnosis/manual/started.txt").isFile());
    }

    /** The main screen checks quietly: the newer app first, and once that is declined the newer resources. */
    @Test
    public void mainScreenOffersTheNewerResourcesOnceTheAppUpdateIsDeclined() {
        AppFolderDef.init();
        FileUtils.writeFile(AppFolderDef.getPath("CCDP_Web") + "en/version.txt", "3");
        Util.setVersion(Util.getVersionKey(), "1.0.3");
        MainActivity main = (MainActivity) driver.launchToMain(10000);
        assertTrue(AppDriver.idleUntil(10000, () -> main.mDialog instanceof YesNoDlg && main.mDialog.isShowing()));
        main.mDialog.findViewById(R.id.noBtn).performClick();
        assertTrue(AppDriver.idleUntil(10000, () -> main.mDialog instanceof UpdateResDlg && main.mDialog.isShowing()));
        main.mDialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppDriver.toastShows(main.getString(R.string.updateAccomplish), 10000));
        assertEquals("1.0.5", Util.getVersion(Util.getVersionKey()));
    }

    @Test
    public void appUpdateDownloadsTheNewerApkAndStartsItsInstall() throws Exception {
        UpdateActivity update = openUpdateScreen();
        update.findViewById(R.id.apk).performClick();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mDialog instanceof YesNoDlg && update.mDialog.isShowing()));
        assertEquals(update.getString(R.string.updateInfoDesc, "3.0.165", "3.0.170", "Faster device search; resource update progress."),
                ((TextView) update.mDialog.findViewById(R.id.tipTv)).getText().toString());
        update.mDialog.findViewById(R.id.okBtn).performClick();
        assertTrue(AppDriver.idleUntil(8000, () -> update.mLoadingDlg instanceof LoadDlg));

        Intent install = AppDriver.nextStarted(8000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppFolderDef.getPath("apk"), "acdp_3.0.170.apk");
        assertTrue(install.getData().toString().endsWith(apk.getName()));
        assertEquals("PK stand-in APK of version 3.0.170\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}

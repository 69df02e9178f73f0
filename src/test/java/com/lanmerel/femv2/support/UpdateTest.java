package com.lanmerel.femv2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.UpdateActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the resource and app updates: how versions compare and which resource versions
 * are applied.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private String res;

    @Before
    public void setUp() throws Exception {
        new AppDriver().launchToMain(10000);
        res = AppFolderDef.getPath("CCDP_Web") + "en/";
    }

    @Test
    public void versionsCompareNumberByNumberAndOnlyANewerDownloadedApkIsOffered() {
        assertEquals(1, Util.compareVersion("1.0.10", "1.0.9"));
        assertEquals(-1, Util.compareVersion("3.0.165", "3.0.170"));
        assertEquals(0, Util.compareVersion("2.1", "2.1.0.0"));
        assertEquals(-2, Util.compareVersion("v2", "2"));
        assertEquals(-3, Util.compareVersion("2", "2.x"));
        assertEquals(-4, Util.compareVersion("a", "b"));

        String apk = AppFolderDef.getPath("apk");
        for (String name : new String[]{"acdp_3.0.9.apk", "acdp_3.0.165.apk", "acdp-3.0.200.apk"}) {
            FileUtils.writeFile(FileUtils.combinePath(apk, name), "apk");
        }
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.GONE, update.findViewById(R.id.apkInstall).getVisibility());
        FileUtils.writeFile(FileUtils.combinePath(apk, "acdp_3.0.170.apk"), "apk");
        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.apkInstall).getVisibility());
        assertTrue(((TextView) again.findViewById(R.id.apkDir)).getText().toString().endsWith("apk/acdp_3.0.170.apk"));
    }

    @Test
    public void eachVersionAfterTheLocalOneRemovesTheFilesItChangedAndIsRecorded() {
        FileUtils.writeFile(res + "version.txt", "3");
        String[] files = {"ICProg/menual.xml", "Business/static/immo/menual.xml", "FAQ/FAQ.txt", "images/immo.png"};
        for (String f : files) {
            FileUtils.writeFile(res + f, "old");
        }
        assertTrue(Update.checkAndUpdateRes());
        assertFalse(FileUtils.isFileExist(res + "ICProg/menual.xml"));
        assertTrue(FileUtils.isFileExist(res + "Business/static/immo/menual.xml"));
        assertFalse(FileUtils.isFileExist(res + "FAQ/FAQ.txt"));
        assertTrue(FileUtils.isFileExist(res + "images/immo.png"));
        assertEquals(5, Util.getResVersionNumber(res + "version.txt"));
        assertEquals(5, Util.getResVersionNumber(AppFolderDef.getPath("update") + "en/ver_down.txt"));
        assertFalse(Update.updateResources);

        FileUtils.writeFile(res + "FAQ/FAQ.txt", "new");
        assertTrue(Update.checkAndUpdateRes());
        assertTrue(FileUtils.isFileExist(res + "FAQ/FAQ.txt"));
    }

    @Test
    public void aVersionStatementThatCannotBeSavedEndsTheCheck() throws Exception {
        FileUtils.writeFile(res + "version.txt", "2");
        FileUtils.writeFile(AppFolderDef.getPath("update") + "en", "not a folder");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> result = executor.submit(Update::checkAndUpdateRes);
            assertFalse(result.get(10, TimeUnit.SECONDS));
        } finally {
            executor.shutdownNow();
        }
        assertEquals(2, Util.getResVersionNumber(res + "version.txt"));
    }

    /** Once the server is out of reach, a check ends without moving the local version on. */
    @Test
    public void aServerOutOfReachEndsTheCheckAndKeepsTheVersion() {
        FileUtils.writeFile(res + "version.txt", "5");
        assertTrue(Update.checkAndUpdateRes());
        FileUtils.writeFile(res + "version.txt", "3");
        host.servers.stop();
        assertFalse(Update.checkAndUpdateRes());
        assertEquals(3, Util.getResVersionNumber(res + "version.txt"));
    }
}

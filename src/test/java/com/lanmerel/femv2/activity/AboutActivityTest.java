package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen, from the "me" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();

    @Test
    public void aboutShowsTheAppVersionAndTheLocalResourceVersion() {
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain(10000);
        FileUtils.writeFile(AppFolderDef.getPath("CCDP_Web") + "en/version.txt", "3");
        main.findViewById(R.id.user_info_layout).performClick();
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.aboutTv) != null);
        main.findViewById(R.id.aboutTv).performClick();
        Activity about = driver.followTo(AboutActivity.class, 3000);
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.activity_title)).getText().toString());
        assertEquals(about.getString(R.string.about_version_app, "3.0.165"), ((TextView) about.findViewById(R.id.versionApp)).getText().toString());
        assertEquals(about.getString(R.string.about_version_res, 3), ((TextView) about.findViewById(R.id.versionRes)).getText().toString());
        // The filing row is for the Chinese resources only.
        assertEquals(View.GONE, about.findViewById(R.id.ll_beian).getVisibility());
    }
}

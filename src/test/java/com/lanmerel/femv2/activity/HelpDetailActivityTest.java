package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.ui.HelpDetailImageViewForLocal;
import com.lanmerel.femv2.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Local help pages of a function: from its row in the function list, and asked for by its page
 * through the JavaScript bridge; the help page of a manual's item.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDetailActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore().closing();
    private final AppDriver driver = host.driver;

    @Test
    public void functionHelpFromItsListAndFromItsPage() {
        ListView list = ShowFunctionActivityTest.openFirstGroup(driver);
        assertTrue(list.getChildAt(0).findViewById(R.id.ll_help).performClick());
        Activity help = driver.followTo(HelpDetailActivity.class, 3000);
        assertEquals("Remote keys", ((TextView) help.findViewById(R.id.activity_title)).getText().toString());
        View pages = help.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(5000, () -> find(pages, "Wiring") != null));
        assertNotNull(find(pages, "Plug the key into the programmer"));
        HelpDetailImageViewForLocal picture = (HelpDetailImageViewForLocal)
                ((ViewGroup) find(pages, "Wiring").getParent()).getChildAt(0);
        assertNotNull(picture.getDrawable());

        help.finish();
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.followTo(FlowControl.class, 3000);
        // The function page first brings the local resources to the server's version, removing
        // the files each version changed; the help is asked for once that is done.
        String res = AppFolderDef.getPath("CCDP_Web") + "en/";
        assertTrue(AppDriver.idleUntil(10000, () -> FileUtils.isFileExist(res + "version.txt") && !Update.updateResources));
        JavaScriptInterface.getInstance().SendToApp(C.UI.JS_REQ_OPEN_HELP_PAGE, "{\"helpFileIndex\":\"Demo/help.txt\"}", "cb1");
        Activity jsHelp = driver.followTo(HelpActivity.class, 3000);
        View jsPages = jsHelp.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(5000, () -> find(jsPages, "Wiring") != null));
        assertNotNull(find(jsPages, "Plug the key into the programmer"));
    }

    @Test
    public void manualsItemHelpShowsItsPage() {
        AppDriver.toolGrid(driver.launchToMain(8000)).performItemClick(null, 1, 0);
        ListView list = driver.followTo(ShowFunctionTextActivity.class, 5000).findViewById(android.R.id.list);
        assertTrue(AppDriver.idleUntil(5000, () -> list.getAdapter() != null && list.getChildCount() == 2));
        assertTrue(list.getChildAt(1).findViewById(R.id.ll_help).performClick());
        Activity help = driver.followTo(HelpDetailActivity.class, 3000);
        assertEquals("Manuals", ((TextView) help.findViewById(R.id.activity_title)).getText().toString());
        View pages = help.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(5000, () -> find(pages, "Wiring diagrams of the supported modules.") != null));
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

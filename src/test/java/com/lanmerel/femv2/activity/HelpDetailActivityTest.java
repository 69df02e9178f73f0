package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.ui.HelpDetailImageViewForLocal;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Local help pages of a function: from its row in the function list, and asked for by its page
 * through the JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDetailActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore().closing();
    private final AppDriver driver = host.driver;

    @Before
    public void setUp() throws Exception {
        AppFolderDef.init();
        AppDriver.copyTestResources("ccdp_web/en", new File(AppFolderDef.getPath("CCDP_Web"), "en"));
    }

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
        assertNotNull(((ImageView) picture).getDrawable());

        help.finish();
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.followTo(FlowControl.class, 3000);
        JavaScriptInterface.getInstance().SendToApp(3038, "{\"helpFileIndex\":\"Demo/help.txt\"}", "cb1");
        Activity jsHelp = driver.followTo(HelpActivity.class, 3000);
        View jsPages = jsHelp.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(5000, () -> find(jsPages, "Wiring") != null));
        assertNotNull(find(jsPages, "Plug the key into the programmer"));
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

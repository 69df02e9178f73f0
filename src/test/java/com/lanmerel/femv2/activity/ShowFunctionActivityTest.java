package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The function menus of the tool page: the business menu's grid, its lists and where an item
 * leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFunctionActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    /** From the start to the list of the business menu's first group. */
    static ListView openFirstGroup(AppDriver driver) {
        AppDriver.toolGrid(driver.launchToMain(8000)).performItemClick(null, 4, 0);

        Activity menu = driver.followTo(ShowFunctionActivity.class, 5000);
        assertEquals("Key functions", ((TextView) menu.findViewById(R.id.activity_title)).getText().toString());
        GridView grid = menu.findViewById(R.id.gridView);
        assertTrue(AppDriver.idleUntil(5000, () -> grid.getAdapter() != null));
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Body modules", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        grid.performItemClick(null, 0, 0);

        Activity group = driver.followTo(ShowFunctionTextActivity.class, 5000);
        assertEquals("Remote keys", ((TextView) group.findViewById(R.id.activity_title)).getText().toString());
        ListView list = group.findViewById(android.R.id.list);
        assertTrue(AppDriver.idleUntil(5000, () -> list.getAdapter() != null && list.getChildCount() == 2));
        return list;
    }

    @Test
    public void businessMenuLeadsToTheItemsFunctionPage() {
        ListView list = openFirstGroup(driver);
        assertEquals("Key A", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_help).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_help).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlowControl.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + host.servers.http.getPort() + "/CCDPWebServer/CCDP_Web/en/Business/index.html"
                        + "?key=business&entry=Demo&upper=1.html&nodeaddress=0002&dbfilename=UserData/Demo/KeyB"
                        + "&publicfilename=UserData/Demo/KeyB&functionId=F0002&lic=L0002&dev=D0002&hdp=UserData/Demo/KeyB2",
                next.getStringExtra("load_url_key"));
    }
}

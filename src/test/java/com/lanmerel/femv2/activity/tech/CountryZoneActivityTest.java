package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SearchView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The country code picker the login screen opens: the list the server gives, searched and picked.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryZoneActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void searchTheCountryListAndPickOne() {
        LoginActivity login = openLogin(driver, startMain(driver));
        login.twoOptionSwitch.setOption(1, false);
        click(login, R.id.rl_zone);
        CountryZoneActivity zone = follow(driver, CountryZoneActivity.class);
        ListView list = zone.findViewById(R.id.listView);
        assertTrue(await(() -> list.getAdapter().getCount() == 6));

        ((SearchView) zone.findViewById(R.id.searchView)).setQuery("ger", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Germany", ((CountryZoneInfo) list.getAdapter().getItem(0)).getCountryEn());
        list.performItemClick(null, 0, 0);
        assertTrue(zone.isFinishing());
        AppDriver.deliverResult(login, zone);
        assertEquals("+49", text(login, R.id.tv_title_child_zone));
        assertEquals("Germany", text(login, R.id.zoneTextView));
    }
}

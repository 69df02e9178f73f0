package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The technician settings opened from the personal data: brands, services and the service
 * introduction, each chosen on its own screen and saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TechSettingActivityTest {
    @Rule public final AppHost host = AppHost.account();
    private final AppDriver driver = host.driver;

    @Test
    public void chooseBrandsServicesAndIntroductionInTechnicianSettings() {
        MainActivity main = logInAsTech(driver);
        UserInfoSettingActivity info = openFromMeTab(driver, main, R.id.userInfoTv, UserInfoSettingActivity.class);
        click(info, R.id.tech_setting_rl);
        TechSettingActivity tech = follow(driver, TechSettingActivity.class);
        assertTrue(await(() -> tech.info != null && tech.allBrands.size() == 4 && tech.allServices.size() == 4));

        click(tech, R.id.brandList_ll);
        UpdateBrandListActivity brands = follow(driver, UpdateBrandListActivity.class);
        tickRow(brands.findViewById(R.id.brand_list), 0);
        tickRow(brands.findViewById(R.id.brand_list), 2);
        click(brands, R.id.submit_brand_bt);
        AppDriver.deliverResult(tech, brands);
        assertTrue(await(() -> ((GridView) tech.findViewById(R.id.brandList_gv)).getAdapter().getCount() == 2));

        click(tech, R.id.serveList_ll);
        UpdateServerListActivity services = follow(driver, UpdateServerListActivity.class);
        tickRow(services.findViewById(R.id.server_list), 1);
        click(services, R.id.submit_server_bt);
        AppDriver.deliverResult(tech, services);
        GridView serviceGrid = tech.findViewById(R.id.serveList_gv);
        assertTrue(await(() -> serviceGrid.getAdapter().getCount() == 1));
        assertEquals("ECU repair", serviceGrid.getAdapter().getItem(0));

        click(tech, R.id.descrip_ll);
        ServerDescripActivity descrip = follow(driver, ServerDescripActivity.class);
        type(descrip, R.id.descrip_et, "Keys and ECUs for German cars");
        click(descrip, R.id.submit_server_bt);
        AppDriver.deliverResult(tech, descrip);
        assertTrue(await(() -> "Keys and ECUs for German cars".equals(text(tech, R.id.description_tv))));
    }
}

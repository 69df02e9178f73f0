package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
 * Reading a VIN from the user page of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GetVINCodeActivityTest {
    @Rule public final AppHost host = new AppHost();

    @Test
    public void userPageOpensTheVinScreenWhichDecodesATypedVin() {
        AppDriver driver = new AppDriver();
        Activity main = driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.user_info_layout).performClick();
        AppDriver.idleUntil(10000, () -> main.findViewById(R.id.vinnumber) != null);
        main.findViewById(R.id.vinnumber).performClick();
        Activity vin = driver.followTo(GetVINCodeActivity.class, 3000);
        assertTrue(vin instanceof GetVINCodeActivity);

        ((EditText) vin.findViewById(R.id.edt_aivnum_1)).setText("1m8gdm9axkp042788");
        vin.findViewById(R.id.txt_queryvin).performClick();
        assertEquals(vin.getString(R.string.vin_info, "1M8", vin.getString(R.string.vin_region_north_america),
                "GDM9A", "2019", "042788", vin.getString(R.string.vin_check_ok)),
                ((TextView) vin.findViewById(R.id.txt_vininfo)).getText().toString());
    }
}
